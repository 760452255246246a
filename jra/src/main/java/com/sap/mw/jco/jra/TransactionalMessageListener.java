package com.sap.mw.jco.jra;

import java.util.Properties;

import javax.resource.cci.MappedRecord;
import javax.resource.cci.ResourceWarning;

/**
 * SAP J2EE Connector Architecture Message Listener Interface.<br>
 * 
 * The MessageListener interface offers transactional handling
 * of messages.<br>
 */
public interface TransactionalMessageListener extends MessageListener
{
	/**
	 * Send a single message on a transaction context. 
	 * Upon completion, either onCommit() or onRollback() is called.<br>
	 * 
	 * @param aRecord The record instance for the message. 
	 * 
	 * @param aProperties Eventual tuning parameters for the delivery
	 * and the underlying resource adapter. 
	 * 
	 * @exception javax.resource.ResourceWarning If the message could not be processed.
	 */
	public void onMessage(MappedRecord aRecord, Properties aProperties)
		throws ResourceWarning;

	/**
	 * Commit transactions that are present in this object instance.
	 */
	public void onCommit();

	/**
	 * Do rollback for the all the calls handled by 
	 * the object instance since the last commit.
	 */
	public void onRollback();
}
