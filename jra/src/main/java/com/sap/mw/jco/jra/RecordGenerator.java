package com.sap.mw.jco.jra;

/**
 *
 * A generator for different types of record templates as used as
 * input for the FM call or IDOC generation.<br>
 *
 * For each of the generation methods offered on this interface, a
 * bean of the given type is generated, either as a file or
 * returned as a String buffer.<br>
 *
 */
public interface RecordGenerator {
    /**
     * The message listener type name.
     */
    public static final String MESSAGE_LISTENER = "MessageListener";
    ////////////////////////////////////////////////////////////
    // Server Recordicator generators
    ////////////////////////////////////////////////////////////
    
    /**
     * The synchronous message listener type name.
     */
    public static final String SYNCHRONOUS_MESSAGE_LISTENER = "SynchronousMessageListener";
    
    /**
     * The asynchronous message listener type name.
     */
    public static final String ASYNCHRONOUS_MESSAGE_LISTENER = "AsynchronousMessageListener";
    
    /**
     * The stateful synchronous message listener type name.
     */
    public static final String STATEFUL_SYNCHRONOUS_MESSAGE_LISTENER = "StatefulSynchronousMessageListener";

    /**
     * Create a server recordicator for the given function module. 
     * 
     * @param jcoTargetName The name of the JCO destination to which the
     * server should connect to.
     * @param fmName The name of the function module for which the recordicator
     * should be generated.
     * @param rfmName The value for the recordicator name attribute.
     * @param outputFileName The name of the file to store the generated code.
     * @param progSchema The schema name.
     * @param listenerType The message listener type.
     * @exception java.lang.Exception Thrown when the server Recordicator cannot
     *                                be generated.                         
     */
    public void createServerBean(String jcoTargetName, String fmName, 
                                 String rfmName, String outputFileName, 
                                 String progSchema, String listenerType) throws Exception;
    
    /**
     * Create a server recordicator for the given function module. 
     * 
     * @param jcoTargetName The name of the JCO destination to which the
     * server should connect to.
     * @param fmName The name of the function module for which the recordicator
     * should be generated.
     * @param rfmName The value for the recordicator name attribute.
     * @param progSchema The schema name.
     * @return The server recordicator as a String buffer
     * @exception java.lang.Exception Thrown when the server Recordicator cannot
     *                                be generated.                         
     */
    public StringBuffer createServerBean(String jcoTargetName, String fmName, 
                                               String rfmName, 
                                               String progSchema) throws Exception;

    ////////////////////////////////////////////////////////////
    // Client-side Recordicator generators
    ////////////////////////////////////////////////////////////
    
    /**
     * Create a function inferface for a given function module. You should provide
     * a formal interface definition for each of the functions you want
     * call remotely, to get type safety and common naming conventions into 
     * your code access.
     * 
     * @param jcoTargetName The name of the JCO destination to which the
     * client delivers it's calls.
     * @param fmName The name of the function module for which the function interface
     * should be generated.
     * @param rfmName The value for the recordicator name attribute.
     * @param recordicatorClassName The name of the recordicator class.
     * @param packageName The package of the generated class.
     * @param outputFileName The name of the file to store the generated code.
     * @exception java.lang.Exception Thrown when the function cannot
     *                                be generated.                         
     */
    public void createClientBean(String jcoTargetName, String fmName, 
                                 String rfmName, 
                                 String recordicatorClassName,
                                 String packageName,
                                 String outputFileName) throws Exception;
    
    /**
     * Create a function inferface for a given function module. You should provide
     * a formal interface definition for each of the functions you want
     * call remotely, to get type safety and common naming conventions into 
     * your code access.
     * 
     * @param jcoTargetName The name of the JCO destination to which the
     * client delivers it's calls.
     * @param fmName The name of the function module for which the function interface
     * should be generated.
     * @param recordicatorClassName The name of the recordicator class.
     * @param packageName The package of the generated class.
     * @return The client recordicator as a String buffer
     * @exception java.lang.Exception Thrown when the client Recordicator cannot
     *                                  be generated.                         
     */
    public StringBuffer createClientBean(String jcoTargetName, String fmName, 
                                               String recordicatorClassName,
                                               String packageName) throws Exception;

    /**
     * Write descriptions.
     */
    public void setWriteDescriptions(boolean writeDescriptions);

    /**
     * Set decomment optional parameters.
     */
    public void setDecommentOptionalParameters(boolean decommentOptionalParameters);

    /**
     * If set, interfaces and descriptors will be generated.
     */
    public void setGenerateInterfacesAndDescriptors(boolean generateInterfacesAndDescriptors);
    
    /**
     * Generate test parameters.
     */
    public void setTestParameters(boolean testParameters);

    /**
     * If enabled, the folders are generated such that the
     * generated files can be imported in the NW DS.
     */
    public void setNWDevStudioProject(boolean generateNWDSFolders);

    /**
     * Writes the record class of the given function module as
     * path/package directories/prefix+recordName.java.
     *
     * @param path The source folder, ending with a separator; null for user.dir/src/.
     * @param packageName The package of the generated class.
     * @param prefix The prefix of the class name, followed by the function module name.
     * @param recordName The name of the function module.
     * @exception java.lang.Exception Thrown when the class cannot be generated.
     */
    public void createRecordClass(String path, String packageName, String prefix, String recordName) throws Exception;

    /**
     * Returns a new request record of the function module of a generated record class,
     * filled by that class.
     *
     * @param recordClass A class written by createRecordClass or createClientBean.
     * @exception java.lang.Exception Thrown when the record cannot be created.
     */
    public javax.resource.cci.MappedRecord getRecordObject(Class recordClass) throws Exception;

}
