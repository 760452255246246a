/*
 * Supplies JCo trace files to a support information collector. For the trace-files data ID,
 * getData resolves the trace directory, lists the files whose names match the trace patterns, and
 * opens one stream per file keyed by the bare file name; any other ID yields null. The streams are
 * returned open, so closing them is left to the caller.
 */
package com.sap.mw.jco3.eclipse.internal.support;

import com.sap.conn.jco.JCo;
import com.sap.ide.support.collector.InformationProviderAdapter;
import com.sap.ide.support.collector.InformationProviderException;
import com.sap.mw.jco3.eclipse.internal.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class JCoTraceFileProvider extends InformationProviderAdapter {

  static final String DATA_ID_TRACE_FILES = "com.sap.conn.jco.eclipse.traceFiles";

  public Map<IPath, InputStream> getData(final String id, final IProgressMonitor monitor) throws InformationProviderException {
    if (DATA_ID_TRACE_FILES.equals(id)) {
      final File[] traceFiles = findTraceFiles();
      // Capacity equals the file count and the load factor is 1.0, so the map never rehashes;
      // LinkedHashMap keeps the listing order.
      final Map<IPath, InputStream> result = new LinkedHashMap<IPath, InputStream>(traceFiles.length, 1.0f);
      for (final File file : traceFiles) {
        try {
          final FileInputStream stream = new FileInputStream(file);
          result.put(new Path(file.getName()), stream);
        } catch (final IOException e) {
          Activator.logError(e, e.getMessage());
        }
      }
      return result;
    }

    return null;
  }

  private File[] findTraceFiles() {
    final String path = jcoTracePath();
    if (path != null) {
      final File directory = new File(path);
      final FilenameFilter filter = new JCoTraceFileFilter();
      final File[] files = directory.listFiles(filter);
      // listFiles returns null when the directory cannot be read; an empty array is returned
      // instead so getData can loop without a check.
      if (files != null) {
        return files;
      }
    }
    return new File[] {};
  }

  private static final class JCoTraceFileFilter implements FilenameFilter {

    @Override
    public boolean accept(final File dir, final String name) {
      // Case-sensitive: "JCO1.trc" and "CPIC.trc" pass, while "jco1.trc" and "jco_rfc.log" do not.
      if ((name.startsWith("JCO") || name.startsWith("CPIC") || name.startsWith("jco_rfc")) && name.endsWith(".trc")) {
        return true;
      }
      return false;
    }

  }

  static String jcoTracePath() {
    String path = JCo.getTracePath();
    if (path == null) {
      path = Activator.defaultJCoTracePath();
    }
    // JCo's configured path wins over the plugin default; null results when the chosen path is not
    // an existing directory.
    if ((path != null) && new File(path).isDirectory()) {
      return path;
    } else {
      return null;
    }
  }

}
