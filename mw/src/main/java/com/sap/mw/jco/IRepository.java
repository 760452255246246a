package com.sap.mw.jco;

/**
 * A repository of function interfaces and structure definitions.
 */
public interface IRepository {

	/**
	* @return the name of the repository
	*/
	public String getName();

	/**
	* @param functionName name of a function module
	* @return the template of the function, or null if the function is not known
	*/
	public IFunctionTemplate getFunctionTemplate(String functionName);

	/**
	* @param functionName name of a function module
	* @return the interface of the function, or null if the function is not known
	*/
	public IMetaData getFunctionInterface(String functionName);

	/**
	* @param structureName name of a structure
	* @return the definition of the structure, or null if the structure is not known
	*/
	public IMetaData getStructureDefinition(String structureName);

	/**
	* Adds a function interface; it replaces one of the same name.
	*/
	public void addFunctionInterfaceToCache(IMetaData functionInterface);

	/**
	* Adds a structure definition; it replaces one of the same name.
	*/
	public void addStructureDefinitionToCache(IMetaData structureDefinition);
}
