/*
 * Exposes destination registration by forwarding every call to the DestinationDataProviderImpl
 * handed in at construction, which owns the actual destination data. Overloads without an
 * SSLContext pass null on to the full variant. Overloads without a name generate one and return
 * it, so the caller needs that returned key to check or unregister the destination later. Every
 * method except getRegisteredDestinationKeys is synchronized on this registry object.
 */
package com.sap.mw.jco3.eclipse.internal;

import com.sap.mw.jco3.eclipse.IDestinationDataCallback;
import com.sap.mw.jco3.eclipse.IDestinationDataRegistry;

import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

final class DestinationDataRegistry implements IDestinationDataRegistry {
  private final DestinationDataProviderImpl destinationDataProvider;

  DestinationDataRegistry(DestinationDataProviderImpl destinationDataProvider) {
    this.destinationDataProvider = destinationDataProvider;
  }

  @Override
  public synchronized void register(final String destinationName, final Properties props) {
    register(destinationName, props, null);
  }

  @Override
  public synchronized void register(final String destinationName, final Properties props, final SSLContext sslContext) {
    destinationDataProvider.register(destinationName, props, sslContext);
  }

  @Override
  public synchronized String register(final Properties props) {
    return register(props, null);
  }

  @Override
  public synchronized String register(final Properties props, final SSLContext sslContext) {
    // The key is the fixed prefix followed by the 36-character text form of a random UUID, so
    // repeated calls with identical properties still yield distinct destinations.
    final String destinationName = "generatedJcoDestinationKey_" + UUID.randomUUID().toString();
    register(destinationName, props, sslContext);

    return destinationName;
  }

  @Override
  public synchronized void register(final String destinationKey, final IDestinationDataCallback callback) {
    destinationDataProvider.register(destinationKey, callback);
  }

  @Override
  public synchronized boolean isRegistered(final String destinationName) {
    return destinationDataProvider.isRegistered(destinationName);
  }

  @Override
  public synchronized void unregister(final String destinationName) {
    destinationDataProvider.unregister(destinationName);
  }

  @Override
  public Set<String> getRegisteredDestinationKeys() {
    return destinationDataProvider.getRegisteredDestinations();
  }

}
