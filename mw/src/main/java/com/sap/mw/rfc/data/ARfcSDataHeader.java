package com.sap.mw.rfc.data;

/**
 * Key of the blocks of a recorded tRFC call: TID, destination, LUW counter and the block counter,
 * which rises by one per block.
 */
public final class ARfcSDataHeader {
  private String tid;
  private String destination;
  private String luwCounter;
  private int    blockCounter;

  public String getTID() {
    return tid;
  }

  public void setTID(String tid) {
    this.tid = tid;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  public String getLuwCounter() {
    return luwCounter;
  }

  public void setLuwCounter(String luwCounter) {
    this.luwCounter = luwCounter;
  }

  public int getBlockCounter() {
    return blockCounter;
  }

  public void setBlockCounter(int blockCounter) {
    this.blockCounter = blockCounter;
  }

  public void incrementBlockCounter() {
    blockCounter++;
  }
}
