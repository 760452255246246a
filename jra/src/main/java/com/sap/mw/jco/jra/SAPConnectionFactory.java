package com.sap.mw.jco.jra;

import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.RecordFactory;

/**
 * One object both opens connections and builds the ConnectionSpec and InteractionSpec instances
 * passed to them. The UNIT_ATTRIBUTE_ constants below are the keys for the unitAttributes set of
 * createUnitInteractionSpec. The deprecated getConnection and getRecordFactory overloads take a
 * destination or record name instead of a spec.
 */
public interface SAPConnectionFactory extends ConnectionFactory, ConnectionSpecFactory, InteractionSpecFactory {
  /**
   * Defines JCOs predefined CUSTOM type properties.
   * This enum can be used on {@link SAPConnectionFactory#getConnection(String, Map)} methods to enable the support of custom locales.
   */
  public static enum CustomDestinationProperty {
    /**
     * The locale that should be used for the connection.
     */
    LANG
  };
  
  /**
   * bgRFC unit kind, passed with the unit ID to getUnitState.
   */
  public static enum BgRfcUnitType {
    /**
     * Transactional bgRFC unit.
     */
    TYPE_T,
    /**
     * Queued bgRFC unit.
     */
    TYPE_Q
  };
  
  /**
   * A BgRFC unit state.
   *
   */
  public static enum BgRfcUnitState {
    /**
     * The unit has not been found.
     */
    NOT_FOUND,
    /**
     * The unit has been entered into the bgRFC queue but has not been
     * committed yet.
     */
    IN_PROCESS,
    /**
     * The unit has been committed.
     */
    COMMITED,
    /**
     * The unit has been confirmed after execution.
     */
    CONFIRMED,
    /**
     * The unit has been rolled back.
     */
    ROLLED_BACK
  };
  
  /**
   * BgRFC unit attribute key CLIENT name.
   */
  public static final String UNIT_ATTRIBUTE_CLIENT = "CLIENT";
  /**
   * BgRFC unit attribute key KERNEL_TRACE name.
   */
  public static final String UNIT_ATTRIBUTE_KERNEL_TRACE = "KERNEL_TRACE";
  /**
   * BgRFC unit attribute key UNIT_HISTORY name.
   */
  public static final String UNIT_ATTRIBUTE_UNIT_HISTORY = "UNIT_HISTORY";
  /**
   * BgRFC unit attribute key LOCK name.
   */
  public static final String UNIT_ATTRIBUTE_LOCK = "LOCK";
  /**
   * BgRFC unit attribute key COMMIT_CHECK name.
   */
  public static final String UNIT_ATTRIBUTE_COMMIT_CHECK = "COMMIT_CHECK";
  /**
   * BgRFC unit attribute key USER name.
   */
  public static final String UNIT_ATTRIBUTE_USER = "USER";
  /**
   * BgRFC unit attribute key PROGRAM_NAME name.
   */
  public static final String UNIT_ATTRIBUTE_PROGRAM_NAME = "PROGRAM_NAME";
  
  /**
   * Create a Connection for the given destination name.
   *
   * @param name The name of a destination from the destination repository or ini file(s).
   */
  @Deprecated
  public Connection getConnection(String name) throws ResourceException;

  /**
   * Create a RecordFactory based on a <code>recordName</code>.
   *
   * @param recordName The name of a single record given by the meta data.
   * @return A custom recordFactory for the record.
   * @throws ResourceException The recordName could not be resolved.
   */
  @Deprecated
  public RecordFactory getRecordFactory(String recordName) throws ResourceException;
  



  /**
   * Create a Connection for the given destination name and a Map including
   * custom properties like a language.
   *
   * @param name The name of a destination from the destination repository or ini file(s).
   * @param customProperties Properties specific to this connection.
   * @return return the created connection.
   */
  @Deprecated
  public Connection getConnection(String name, Map<CustomDestinationProperty, String> customProperties) throws ResourceException;

  /**
   * Returns the state of a bgRFC unit.
   *
   * @param unitId the unit ID
   * @param type the unit type
   * @return the state of the unit
   */
	public BgRfcUnitState getUnitState(String unitId, BgRfcUnitType type)
			throws ResourceException;

}
