package com.sap.mw.jco.jra;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.MappedRecord;

/**
 * Create InteractionSpec objects associated with the
 * underlying resource adapter or connection factory.
 */
public interface InteractionSpecFactory {

	/**
	 * Creates an InteractionSpec object for the given function module name.
	 *
	 * @param isQuery Whether the interaction is a query.
	 * @param fmName The function module name.
	 * @exception javax.resource.ResourceException If the InteractionSpec cannot be created.
	 */
    public InteractionSpec createInteractionSpec(boolean isQuery, String fmName) throws ResourceException;
    
    /**
     * Takes only the function module name; there is no query flag to pass.
     */
    public InteractionSpec createInteractionSpec(String fmName) throws ResourceException;
    
    /**
     * Stores the tid in the spec. getID reads it back during message processing. For specs that
     * carry no tid, getID throws NotSupportedException instead.
     */
    public InteractionSpec createInteractionSpec(String fmName, String tid) throws ResourceException;

	/**
	 * Creates an InteractionSpec, not bound to any function.
	 */
    public InteractionSpec createInteractionSpec();

    
    /**
     * Creates an InteractionSpec that marks an execute() call to be part of a logical unit.<br>
     * Execute calls with the same interaction specifications are considered to be one unit of work that
     * is sent to the EIS server in one bgRFC unit.<br>
     * It is recommended to use the set of predefined property names defined in the {@link SAPConnectionFactory} interface.
     * 
     * @param unitAttributes {@link SAPConnectionFactory#UNIT_ATTRIBUTE_CLIENT}, {@link SAPConnectionFactory#UNIT_ATTRIBUTE_COMMIT_CHECK},
     *        {@link SAPConnectionFactory#UNIT_ATTRIBUTE_LOCK}, {@link SAPConnectionFactory#UNIT_ATTRIBUTE_KERNEL_TRACE},
     *        {@link SAPConnectionFactory#UNIT_ATTRIBUTE_UNIT_HISTORY}, {@link SAPConnectionFactory#UNIT_ATTRIBUTE_PROGRAM_NAME},
     *        {@link SAPConnectionFactory#UNIT_ATTRIBUTE_USER} 
     * @param contextAttributes the context attributes of the unit, like user,
     *        program name etc. that were passed when sending the bgRFC unit
     *        from the client
     * @return the unit InteractionSpec
     */
    public InteractionSpec createUnitInteractionSpec(Set<String> unitAttributes, Properties contextAttributes);
    
    /**
     * Same as the unit form above, but also bound to a function module. Execute calls sharing
     * these unit specs go to the server as one bgRFC unit.
     */
    public InteractionSpec createUnitInteractionSpec(String fmName, Set<String> unitAttributes, Properties contextAttributes);
    
    /**
     * Bundles the given input records into a single MappedRecord, keeping them together as one
     * unit.
     */
    public MappedRecord createUnitMappedRecord(List<MappedRecord> input);

    /**
     * Returns the TID associated with this InteractionSpec.
     * The method is used by the framework during message
     * processing.<br>
     *
     * @throws javax.resource.NotSupportedException If the interaction
     *         specification is not known to carry the special JCO TID-Property.
     */
    public String getID(InteractionSpec ispec) throws NotSupportedException;
}
