/*
 * Generates Java source for CCI record classes from function templates in a JCo repository, and
 * instantiates such classes at run time. createRecordClass and createClientBean pass a template's
 * request record to the recursive parseJCA, which writes one top-level class and a nested class
 * per structure or table field, filling constructors with default or test values. The descr,
 * decomment and isTest flags shape that output; isOutermostClass and className are instance state
 * that each generation resets, so concurrent generations on one instance would interfere.
 * generateServerBean writes a listener skeleton, and getRecordObject builds a generated class
 * reflectively.
 */
package com.sap.mw.jco.jra;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;

import javax.resource.ResourceException;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * RecordGeneratorImpl implementes interface RecordGenerator
 *
 */
class RecordGeneratorImpl implements RecordGenerator
{

  /**
  * Repository used to look up function templates
  *
  * @attribute repository repository
  */
  private IRepository repository = null;

  /**
  * Indicator if outer most class
  *
  * @attribute isOutermostClass indicator
  */
  private boolean isOutermostClass = true;
  
  /**
  * Indicator whether debug output should be generated
  *
  * @attribute isDebug indicator
  */
  private boolean isDebug = false;

  /**
   * When true, generated constructors get a comment line with each field's description, an
   * "Optional parameter." note for optional fields, and a trailing comment with the field's
   * default value if it has one; server beans also get each field's description.
   */
  private boolean descr = false;
  
  /**
   * When true, the generated lines for optional fields are prefixed with "//", so they stay in the
   * source but do not run.
   */
  private boolean decomment = false;

  /**
   * When true, constructors are filled with values sized from each field's length and decimals
   * instead of the empty defaults.
   */
  private boolean isTest = false;

  /**
   * Name of the generated top-level class; null names it prefix plus function name.
   */
  private String className = null;

  /**
   * Source of CHAR and STRING test values, copied verbatim between quotes into generated source;
   * its backslash is followed by a double quote in the runtime value, so in the generated literal
   * that pair reads as an escaped quote.
   */
  private static String TEST_CHARS="01234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ/\\\"()=? }][{°!§$%&#-_<>|@,;.:µ~";

  /**
   * Class object for javax.resource.cci.Record, loaded on first use by getRecordObject and then
   * shared by all instances.
   */
  static Class  recordClassCache;

        /**
         * constructor
         * @throws ResourceException
         */
  public RecordGeneratorImpl(RecordFactory recordFactory) throws ResourceException
  {
  	// The factory must be this package's JRA.RecordFactoryImpl, otherwise the cast throws
  	// ClassCastException; the repository it returns serves every later template lookup.
  	repository = ( (JRA.RecordFactoryImpl) recordFactory).getRepository();
  }


	/**
	 * RecordGenerator implementation.
	 *
	 * @param path file path
	 * @param packageName parameter defining package name
	 * @param prefix parameter defining prefix for classname
	 * @param recordName parameter defining recordName
	 * @throws  Exception
	 */
  public void createRecordClass(String path,String packageName,String prefix,String recordName) throws Exception
  {
        JCO.Record record = null;
        IFunctionTemplate functionTemplate = null;
        functionTemplate = repository.getFunctionTemplate(recordName);
        if (functionTemplate != null){
          record = functionTemplate.getRequest();
          StringBuffer bs = new StringBuffer();
          // Must be reset before each generation, because parseJCA clears it after writing the
          // first class header and would otherwise emit the top-level class as a nested one.
          isOutermostClass = true;
          // For the top-level class the record is passed as its own parent with index 0; parent
          // and index are only read for nested classes.
          parseJCA(null,packageName,prefix,record,record,0,"",bs);
          // Default output root is the src folder under the working directory, ending in a
          // separator; a caller-supplied path is joined directly to the package folder, so it
          // needs that trailing separator too.
          if (path == null){
            StringBuffer userDir = new StringBuffer(System.getProperty("user.dir") );
            path = userDir.append(File.separatorChar).append("src").
            append(File.separatorChar).toString();

          }
          // packageName is dereferenced here, so it must not be null; its dots become folders,
          // e.g. path "/out/", package "a.b", prefix "P" and record name "F" give
          // "/out/a/b/PF.java".
          String dir = packageName.replace('.',File.separatorChar);
          StringBuffer fileName = new StringBuffer(path);
          fileName.append(dir);
          File f = new File(fileName.toString());
          // create directories
          f.mkdirs();
          // className is null on this path, so file name and generated class name both come from
          // prefix plus the request record's name, keeping the public class in a file of the same
          // name.
          fileName.append(File.separatorChar).append(prefix).append(((JCO.MetaData)record).getName()).append(".java");

          // FileWriter replaces any existing file and uses the platform default encoding; the
          // finally closes it even when the write fails.
          FileWriter out = new FileWriter(fileName.toString());
          try {
            out.write(bs.toString());
            out.flush();
          } finally {
            out.close();
          }
        }
        else
        {
          throw new JRA.JRAException(JRA.JRAException.JRA_PROXY_ERROR,
          "Could not find function template " + recordName + " in interface repository",
          "Could not find function template " + recordName +" in interface repository");
        }
  }


  /**
   * This method parses a given JCO.Record and creates the approriate
   * java source for the classes that extend RecordTemplate. This method
   * is a recursive method.
   * @param record  RecordMetaData to be used for parsing
   * @param parent Parent that contains the field that refers to record
   * @param fieldNumber Index of field in parent that contains the record
   * @param tabs Indentation of class
   * @param bs Buffer where the created source will be stored in
   * @throws ResourceException
   * @return void
   */
  private void parseJCA(String path,String packageName,String prefix,
  JCO.Record record, JCO.Record parent, int fieldNumber, String tabs,StringBuffer bs) throws ResourceException
  {
    //append package name
    if ( packageName != null && !"".equals(packageName) && isOutermostClass == true){
      // Package and imports are written only for the top-level class; nested calls pass a null
      // package and run after isOutermostClass is cleared.
      bs.append("package ").append(packageName).append(";\n");
    }

    if ( isOutermostClass == true ){
      bs.append("import com.sap.mw.jco.jra.MappedRecordTemplate;\n");
      bs.append("import com.sap.mw.jco.jra.ResultSetTemplate;\n");
      bs.append("import javax.resource.cci.MappedRecord;\n");
      bs.append("import javax.resource.cci.ResultSet;\n\n");
      bs.append("/**\n * JCA Record Class automatically created on ");
      bs.append(new java.util.Date().toString());
      bs.append("\n */");
      bs.append("\npublic class ");
      // The top-level name is className when createClientBean set it, else prefix plus record
      // name; the constructor below uses the same expression, so the two always match.
      bs.append(className != null ? className : prefix + ((JCO.MetaData)record).getName());
    } else {
      // Nested classes are named after the parent's field via getFieldName, which is the name
      // writeMappedRecordMethods and writeResultSetMethods instantiate for named fields, e.g. a
      // structure field ADDR yields class ADDR.
      bs.append("\n").append(tabs).append("class ");
      bs.append(getFieldName(parent,fieldNumber));
    }
    bs.append(" extends ");
    // Tables become ResultSetTemplate subclasses, all other records MappedRecordTemplate
    // subclasses.
    if (record instanceof JCO.Table){
      bs.append("ResultSetTemplate");
    }else{
      bs.append("MappedRecordTemplate");
    }
    bs.append(" {\n");
    if ( isOutermostClass == true ){
      // Cleared right after the header so every recursive call below writes a nested class; the
      // only resets are in createRecordClass and createClientBean.
      isOutermostClass = false;
      // The static FUNCTION_NAME and getFunctionName are what getRecordObject reads reflectively
      // to find the template again.
      bs.append("\n\n\t").append("static private String FUNCTION_NAME = \"");
      bs.append(((JCO.MetaData)record).getName()).append("\";");
      bs.append("\n\tpublic static String getFunctionName()	{return FUNCTION_NAME;}\n\n\t");
      bs.append("public ").append(className != null ? className : prefix + ((JCO.MetaData)record).getName()).append("(");
      bs.append("javax.resource.cci.Record record){\n\t\t");
      bs.append("super(record);\n");
    }else{
      bs.append("\t").append(tabs).append(getFieldName(parent,fieldNumber)).append("(javax.resource.cci.Record record){\n\t\t");
      // A nested constructor passes its field index in the parent, e.g. a table at index 2
      // generates super(record, 2).
      bs.append(tabs).append("super(record, ").append(fieldNumber).append(");\n");
    }

    // Mapped records get one put line per field; tables get a single insert-row block.
    if ( (record instanceof JCO.Table) == false ){
      for (int i = 0; i < ((JCO.MetaData)record).getFieldCount();i++) {
        JCO.Field f = record.getField(i);
        writeMappedRecordMethods(bs,f,tabs);
      }
    }
    else{
      writeResultSetMethods(bs,(JCO.Table)record,tabs);
    }
    // Closes the constructor; nested classes follow inside the class body, before its closing
    // brace at the end of this method.
    bs.append("\n").append(tabs).append("\t}");
    //Parse recursive records and tables
    for (int i = 0; i < ((JCO.MetaData)record).getFieldCount();i++)
    {
      JCO.Field f = record.getField(i);
      String fname = ((JCO.MetaData)record).getName(i);
      if(isDebug == true)
      {
        System.out.println("record name = " + ((JCO.MetaData)record).getName()
        + ", field name " + fname);
        System.out.println("record.getFieldCount = "
        + ((JCO.MetaData)record).getFieldCount());
      }
      // Structures and tables recurse with one more tab of indentation and this record as parent;
      // other field kinds generate no class, so recursion depth follows the nesting of the
      // metadata.
      if (f.isStructure() == true){
          parseJCA(null,null,null,f.getStructure(),record,i,tabs +"\t",bs);
      }
      else if (f.isTable() == true){
          if(isDebug == true)
          {
            System.out.println("index of table before = " + i);
            System.out.println("f.getTable().getName() = " + ((JCO.MetaData)f.getTable()).getName());
            }
          if (f.getTable().getNumRows() <= 0 ){
            f.getTable().appendRow();
          }
          if(isDebug == true)
          {
            System.out.println("index of table after = " + i);
          }

          parseJCA(null,null,null,f.getTable(),record,i,tabs +"\t",bs);
      }


    }
    // Written after all nested classes, so they all end up inside the class opened above.
    bs.append("\n").append(tabs).append("}");
    return;
  }

  /**
   * Returns the field's name, or for a null or empty name the record's name followed by the index,
   * e.g. record "T" at index 3 gives "T3", so generated class and variable names are never empty.
   */
  private String getFieldName(JCO.Record record, int i)
  {
    if(isDebug == true)
    {
      System.out.println("record=" + ((JCO.MetaData)record).getName()
      + ", index=" + i);
      System.out.println("field count =" + ((JCO.MetaData)record).getFieldCount());
    }
    String fname = record.getField(i).getName();
    if (fname == null || "".equals(fname))
    {
      fname = ((JCO.MetaData)record).getName() + i;
    }
    return(fname);
  }

  /**
   * Writes the constructor lines for one field of a mapped record: simple fields become
   * put("NAME", value), while structure and table fields first create an instance of their nested
   * class and then put it, e.g. field ADDR yields MappedRecord addr = new ADDR(this); and
   * put("ADDR",addr);.
   */
  private void writeMappedRecordMethods(StringBuffer bs,JCO.Field field,String tabs)
  {
    String name = field.getName();

    if (descr == true){
        bs.append(tabs).append("\t\t// ").append(field.getDescription());
        if (field.isOptional()){
          bs.append(". Optional parameter.");
        }
        bs.append("\n");
    }

    if (field.isStructure() == false && field.isTable() == false){

          int type = field.getType();

          bs.append(tabs).append("\t\t");

          if (decomment && field.isOptional()){
            bs.append("// ");
          }

          bs.append("put(\"").append(name).append("\",");

          if(isTest){
            bs.append(getMappedRecordTestData(type,field.getLength(),field.getDecimals()));
          }
          else{
            // getMappedRecordDefault yields "null" for every type, so without test data each
            // simple field is put with a null value.
            bs.append(getMappedRecordDefault(type));
          }

          bs.append(");");

          if (descr && field.getDefault() != null){
             bs.append("\t// Default: ").append(field.getDefault());
          }
          bs.append("\n");

    }
    else{
      bs.append(tabs).append("\t\t");

      // Both the declaration and the put are commented for optional fields, so an optional nested
      // field leaves no unused variable behind.
      if (decomment && field.isOptional()){
        bs.append("// ");
      }

      writeRecord(bs,field,name);

      bs.append(tabs).append("\t\t");

      if (decomment && field.isOptional()){
         bs.append("// ");
      }

      bs.append("put(\"").append(name).append("\",");
      // The variable name is the lowercase field name, matching the declaration writeRecord just
      // wrote.
      bs.append(name.toLowerCase());
      bs.append(");\n");
    }
  }


  /**
   * Generates a try block whose one-pass loop moves to the insert row, sets every column through
   * update<Type> or updateObject, and inserts it, so the generated table starts with exactly one
   * row; any exception in the generated code is printed and rethrown as RuntimeException.
   */
  private void writeResultSetMethods(StringBuffer bs,JCO.Table table,String tabs)
   {
    String name ="";
    
    bs.append(tabs).append("\t\ttry{\n");
    bs.append(tabs).append("\t\t\t").append("for (int i = 0; i < 1; i++) {\n");
    bs.append(tabs).append("\t\t\t\t").append("moveToInsertRow();\n");
    
    for (int i=0;i<((JCO.MetaData)table).getFieldCount();i++){
      JCO.Field field = ((JCO.Record)table).getField(i);

      if (descr == true){
        bs.append(tabs).append("\t\t\t\t// ").append(field.getDescription());
        if (field.isOptional()){
          bs.append(". Optional parameter.");
        }
        bs.append("\n");
      }

      // Unlike the mapped case, names here go through getFieldName, so unnamed columns still get a
      // usable class and variable name such as "T3".
      name = getFieldName(table,i);

      if (field.isStructure() == false && field.isTable() == false){

          int type = field.getType();

          bs.append("\t\t\t\t").append(tabs);

          if (decomment && field.isOptional()){
            bs.append("// ");
          }

          // The updater suffix comes from getResultSetType, e.g. a CHAR field with test data off
          // gives updateString("NAME","");.
          bs.append("update").append(getResultSetType(type));
          bs.append("(\"").append(name).append("\",");

          if(isTest){
            bs.append(getResultSetTestData(type,field.getLength(),field.getDecimals()));
          }
          else{
            bs.append(getResultSetDefault(type));
          }

          bs.append(");");

          if (descr && field.getDefault() != null){
             bs.append("\t// Default: ").append(field.getDefault());
          }

          bs.append("\n");

      }else{
        bs.append(tabs).append("\t\t\t\t");

        if (decomment && field.isOptional()){
          bs.append("// ");
        }

        writeRecord(bs,field,name);

        bs.append("\t\t\t\t").append(tabs);

        if (decomment && field.isOptional()){
           bs.append("// ");
        }

        bs.append("updateObject(");
        // Column positions in the generated call are 1-based, hence i+1 for field i.
        if (field.getName() != null && !"".equals(field.getName())){
          bs.append("\"").append(name).append("\",");
        }else{
          // in case of unnamed fields, take the position for insertion
          bs.append(i+1).append(",");
        }

        bs.append(name.toLowerCase());
        bs.append(");\n");

      }
    }//for
    
    // insertRow ends the single pass; the loop and try braces are closed after it.
    bs.append(tabs).append("\t\t\t\tinsertRow();\n");
    bs.append(tabs).append("\t\t\t}\n").append(tabs).append("\t\t}");
    bs.append("catch (java.lang.Exception ex){\n");
    bs.append("\t\t\t\t").append(tabs).append("ex.printStackTrace();").append("\n\t\t\t\t");
    bs.append(tabs).append("throw new java.lang.RuntimeException(ex.toString());");
    bs.append("\n").append(tabs).append("\t\t}//try");
  }

  /**
   * Declares a local of the CCI interface type, ResultSet for tables and MappedRecord otherwise,
   * initialised with the nested class named after the field and passing this as its Record
   * argument.
   */
  private void writeRecord(StringBuffer bs,JCO.Field field,String name){

      if (field.isTable())
        bs.append("ResultSet ");
      else
        bs.append("MappedRecord ");

      bs.append(name.toLowerCase()).append(" = new ").append(name);
      bs.append("(this);\n");

  }

  /**
   * Maps a JCo field type to the suffix of the generated updater call; INT1 and INT2 both use
   * updateShort, BCD uses updateBigDecimal, NUM uses updateString, and any unlisted type falls
   * back to updateObject.
   */
  private static String getResultSetType(int type){
    switch (type){
      case JCO.TYPE_CHAR:
        return("String");
      case JCO.TYPE_DATE:
        return("Date");
      case JCO.TYPE_TIME:
        return("Time");
      case JCO.TYPE_INT:
        return("Int");
      case JCO.TYPE_INT2:
        return("Short");
      case JCO.TYPE_INT1:
        return("Short");
      case JCO.TYPE_FLOAT:
        return("Double");
      case JCO.TYPE_STRING:
        return("String");
      case JCO.TYPE_BYTE:
        return("Bytes");
      case JCO.TYPE_XSTRING:
        return("Bytes");
    case JCO.TYPE_BCD:
        return("BigDecimal");
    case JCO.TYPE_NUM:
        return("String");
    default:
        return "Object";
    }
  }

  /**
   * Source literals for default column values, each matching the Java type of its updater, e.g.
   * "(short)0" for updateShort and "\"0\"" for NUM; dates, times, bytes, BCD and unlisted types
   * get null.
   */
  private static String getResultSetDefault(int type){
    switch (type){
      case JCO.TYPE_CHAR:
        return("\"\"");
      case JCO.TYPE_DATE:
        return("null");
      case JCO.TYPE_TIME:
        return("null");
      case JCO.TYPE_INT:
        return("0");
      case JCO.TYPE_INT2:
        return("(short)0");
      case JCO.TYPE_INT1:
        return("(short)0");
      case JCO.TYPE_FLOAT:
        return("0");
      case JCO.TYPE_STRING:
        return("\"\"");
      case JCO.TYPE_BYTE:
        return("null");
      case JCO.TYPE_BCD:
        return("null");
      case JCO.TYPE_NUM:
        return("\"0\"");
      default:
        return "null";
    }
  }

  /**
   * Every type yields "null"; the switch has only a default branch.
   */
  private static String getMappedRecordDefault(int type){

    switch (type){
      default:
        return "null";
    }
  }

  /**
   * Returns a source expression for a boxed test value, since put takes objects; numeric and text
   * values are sized from the field's length and decimals.
   */
  private static String getMappedRecordTestData(int type,int length,int decimals){
    String s=null;
    switch (type){
      case JCO.TYPE_DATE:
        return("new java.sql.Date(System.currentTimeMillis())");
      case JCO.TYPE_TIME:
        return("new java.sql.Time(System.currentTimeMillis())");
      case JCO.TYPE_INT:
        return("new Integer(2147483646)");
      case JCO.TYPE_INT2:
        return("new Short((short)32766)");
      case JCO.TYPE_INT1:
        return("new Short((short)127)");
      case JCO.TYPE_FLOAT:
        s = "";
        // FLOAT gives length minus decimals ones, a point, then decimals nines, e.g. length 5 and
        // decimals 2 give "111.99"; when length does not exceed decimals the integer part becomes
        // "0", e.g. length 2, decimals 2 gives "0.99".
        for (int i=0;i<length-decimals;i++) s+="1";
        if ("".equals(s)) s = "0";
        s +=".";
        for (int i=0;i<decimals;i++) s+="9";
        return("new Double(\"" + s + "\")");
      case JCO.TYPE_CHAR:
        // CHAR takes at most length characters of TEST_CHARS, e.g. length 3 gives "012"; lengths
        // beyond TEST_CHARS use the whole string.
        s = TEST_CHARS.substring(0,Math.min(length,TEST_CHARS.length()));
        // TEST_CHARS is source text; a cut after its backslash would escape the closing quote.
        if (s.endsWith("\\")) s += "\\";
        return("\"" +s +"\"");
      case JCO.TYPE_STRING:
        return("\"" + TEST_CHARS + "\"");
      case JCO.TYPE_BYTE:
        // BYTE allocates a zero-filled array of the field's length, while XSTRING always uses five
        // bytes.
        return("new byte[" + length + "]");
      case JCO.TYPE_XSTRING:
        return("new byte[5]");
      case JCO.TYPE_BCD:
        s = "";
        // BCD puts length minus decimals nines before the point, e.g. length 6 and decimals 2 give
        // "9999.99".
        for (int i=0;i<length-decimals;i++) s+="9";
        if ("".equals(s)) s = "0";
        s +=".";
        for (int i=0;i<decimals;i++) s+="9";
        return("new java.math.BigDecimal(\"" + s + "\")");
      case JCO.TYPE_NUM:
        s = "";
        // NUM is a string of length nines, e.g. length 4 gives "9999"; length 0 gives an empty
        // string.
        for (int i=0;i<length;i++) s+="9";
        return("\"" + s +"\"");
      default:
        return "null";
    }
  }

  /**
   * Follows the mapped variant but returns primitive literals where the generated updater takes
   * primitives, e.g. "2147483647" for updateInt and "(short)127" for updateShort.
   */
  private static String getResultSetTestData(int type,int length,int decimals){
    String s=null;
    switch (type){
      case JCO.TYPE_DATE:
        return("new java.sql.Date(System.currentTimeMillis())");
      case JCO.TYPE_TIME:
        return("new java.sql.Time(System.currentTimeMillis())");
      case JCO.TYPE_INT:
        return("2147483647");
      case JCO.TYPE_INT2:
        return("(short)3276");
      case JCO.TYPE_INT1:
        return("(short)127");
      case JCO.TYPE_FLOAT:
        s = "";
        for (int i=0;i<length-decimals;i++) s+="1";
        if ("".equals(s)) s = "0";
        s +=".";
        for (int i=0;i<decimals;i++) s+="9";
        // FLOAT returns a bare double literal such as "111.99"; with zero decimals it ends in a
        // point, like "111.", which Java still reads as a double.
        return(s);
      case JCO.TYPE_CHAR:
        s = TEST_CHARS.substring(0,Math.min(length,TEST_CHARS.length()));
        // TEST_CHARS is source text; a cut after its backslash would escape the closing quote.
        if (s.endsWith("\\")) s += "\\";
        return("\"" +s +"\"");
      case JCO.TYPE_STRING:
        return("\"" + TEST_CHARS + "\"");
      case JCO.TYPE_BYTE:
        return("new byte[" + length + "]");
      case JCO.TYPE_XSTRING:
        return("new byte[5]");
      case JCO.TYPE_BCD:
        s = "";
        // BCD here puts length*2-1-decimals nines before the point, e.g. length 4 and decimals 2
        // give 8-1-2 = 5 nines, "99999.99"; if that count is zero or negative the integer part is
        // "0".
        for (int i=0;i<length*2-1-decimals;i++) s+="9";
        if ("".equals(s)) s = "0";
        s +=".";
        for (int i=0;i<decimals;i++) s+="9";
        return("new java.math.BigDecimal(\"" + s + "\")");
      case JCO.TYPE_NUM:
        s = "";
        for (int i=0;i<length;i++) s+="9";
        return("\"" + s +"\"");
      default:
        return "null";
    }
  }

 		/**
 		 * Returns a MappedRecord from the repository according to record class.
 		 *
 		 * @param  recordClass Class that recordObject has to belong to
 		 * @throws ResourceException
 		 * @return MappedRecord
 		 */
  public MappedRecord getRecordObject(Class recordClass) throws Exception
  {
    IFunctionTemplate functionTemplate = null;
    JCO.Request request = null;
    Method functionMethod = null;
    String recordName = null;
    // getDeclaredMethod finds only methods declared by recordClass itself, so it must be a
    // generated top-level class rather than a subclass; otherwise NoSuchMethodException is thrown.
    functionMethod = recordClass.getDeclaredMethod("getFunctionName",null);
    if(isDebug == true)
    {
      System.out.println("functionMethod=" + functionMethod);
    }
    // getFunctionName is static, so it is invoked with a null target and no arguments.
    recordName = (String) functionMethod.invoke(null,null);
    if(isDebug == true)
    {
    	System.out.println("name=" + recordName);
    }
    functionTemplate = repository.getFunctionTemplate(recordName);
    if (functionTemplate != null){
      request = functionTemplate.getRequest();
      MappedRecordImpl mr = null;
      // Looks up the constructor taking javax.resource.cci.Record, the one parseJCA writes for
      // every top-level class; the class object is cached in recordClassCache after the first
      // call.
      java.lang.Class[] cls = {recordClassCache == null ? (recordClassCache = classForName("javax.resource.cci.Record")) : recordClassCache };
      Constructor constructor = recordClass.getConstructor(cls);
      // The request is wrapped in a MappedRecordImpl for that constructor, and the new instance is
      // cast to MappedRecordImpl, so recordClass must be a subclass of it or a ClassCastException
      // follows.
      Object[] obs = {new MappedRecordImpl(request)};
      mr = (MappedRecordImpl) constructor.newInstance(obs);
      return (MappedRecord) mr;
    }
    else
    {
      throw new ResourceException("Could not find function template " + recordName + " in interface repository");
    }
  }

  	/**
 		 * Sets indicator that decides whether java source code
 		 * will be written describing the fields
 		 *
 		 * @param writeDescription boolean value to set indicator
 		 * @return void
 		 */
  public void setWriteDescriptions(boolean writeDescription)
  {
    descr = writeDescription;
  }

  	/**
 		 * Sets indicator that decides whether java source code
 		 * will have comments for optional parameters
 		 *
 		 * @param decomment boolean value to set indicator
 		 * @return void
 		 */
  public void setDecommentOptionalParameters(boolean decomment)
  {
    this.decomment = decomment;
  }
  	/**
 		 * Sets indicator that decides whether java source code
 		 * will have test data or not
 		 *
 		 * @param test boolean value to set indicator
 		 * @return void
 		 */
  public void setTestParameters(boolean test)
  {
    isTest = test;
  }

  /**
   * The client bean is the record class of the function module, named recordicatorClassName.
   * The generator reads the repository of its connection factory, so jcoTargetName is not used.
   */
  public StringBuffer createClientBean(String jcoTargetName, String fmName,
                                       String recordicatorClassName,
                                       String packageName) throws Exception
  {
    IFunctionTemplate functionTemplate = repository.getFunctionTemplate(fmName);
    if (functionTemplate == null)
      throw new JRA.JRAException(JRA.JRAException.JRA_PROXY_ERROR,
          "Could not find function template " + fmName + " in interface repository",
          "Could not find function template " + fmName + " in interface repository");
    JCO.Record record = functionTemplate.getRequest();
    StringBuffer bs = new StringBuffer();
    // Same reset as in createRecordClass; className makes the top-level class and its constructor
    // take recordicatorClassName instead of prefix plus record name, with an empty prefix passed
    // along.
    isOutermostClass = true;
    className = recordicatorClassName;
    try {
      parseJCA(null,packageName,"",record,record,0,"",bs);
    } finally {
      // Restored in finally so a failed generation does not leave the name behind for later
      // createRecordClass calls.
      className = null;
    }
    // The source is returned unwritten; the overload below writes it to a file.
    return bs;
  }

  /**
   * Writes the client bean to outputFileName; rfmName names nothing in a record class.
   */
  public void createClientBean(String jcoTargetName, String fmName,
                               String rfmName,
                               String recordicatorClassName,
                               String packageName,
                               String outputFileName) throws Exception
  {
    // Generation happens first, so a missing template throws before any file is created.
    writeFile(outputFileName, createClientBean(jcoTargetName, fmName, recordicatorClassName, packageName));
  }

  /**
   * The server bean is a synchronous message listener class named rfmName, in package progSchema,
   * for the function module fmName.
   */
  public StringBuffer createServerBean(String jcoTargetName, String fmName,
                                       String rfmName,
                                       String progSchema) throws Exception
  {
    // Fixed to the synchronous listener type.
    return generateServerBean(fmName, rfmName, progSchema, SYNCHRONOUS_MESSAGE_LISTENER);
  }

  /**
   * Writes the server bean of the given listener type to outputFileName.
   */
  public void createServerBean(String jcoTargetName, String fmName,
                               String rfmName, String outputFileName,
                               String progSchema, String listenerType) throws Exception
  {
    writeFile(outputFileName, generateServerBean(fmName, rfmName, progSchema, listenerType));
  }

  /**
   * Writes a class implementing the listener type whose onMessage names the parameters of the
   * function module and returns the reply.
   */
  private StringBuffer generateServerBean(String fmName, String className, String packageName,
                                        String listenerType) throws Exception
  {
    IFunctionTemplate functionTemplate = repository.getFunctionTemplate(fmName);
    if (functionTemplate == null)
      throw new JRA.JRAException(JRA.JRAException.JRA_PROXY_ERROR,
          "Could not find function template " + fmName + " in interface repository",
          "Could not find function template " + fmName + " in interface repository");
    JCO.Record request = functionTemplate.getRequest();
    StringBuffer bs = new StringBuffer();
    if (packageName != null && !"".equals(packageName))
      bs.append("package ").append(packageName).append(";\n");
    bs.append("import javax.resource.cci.MappedRecord;\n");
    bs.append("import javax.resource.cci.Record;\n\n");
    bs.append("/**\n * Message listener for ").append(fmName).append(" automatically created on ");
    bs.append(new java.util.Date().toString()).append("\n */");
    bs.append("\npublic class ").append(className).append(" implements ");
    // The three JCo listener types are emitted as com.sap.mw.jco.jra plus the constant's value, so
    // that value serves as a class name; MESSAGE_LISTENER maps to the CCI interface, and any other
    // value throws ResourceException before anything reaches a file.
    if (SYNCHRONOUS_MESSAGE_LISTENER.equals(listenerType) || STATEFUL_SYNCHRONOUS_MESSAGE_LISTENER.equals(listenerType)
        || ASYNCHRONOUS_MESSAGE_LISTENER.equals(listenerType))
      bs.append("com.sap.mw.jco.jra.").append(listenerType);
    else if (MESSAGE_LISTENER.equals(listenerType))
      bs.append("javax.resource.cci.MessageListener");
    else
      throw new ResourceException("Unknown message listener type " + listenerType);
    // FUNCTION_NAME and getFunctionName take the same form as in the record classes, carrying the
    // function module name.
    bs.append(" {\n\n\tstatic private String FUNCTION_NAME = \"").append(fmName).append("\";");
    bs.append("\n\tpublic static String getFunctionName()\t{return FUNCTION_NAME;}\n\n\t");
    // The onMessage signature depends on the type: asynchronous returns void and receives a tid,
    // the CCI listener takes and returns a Record, and both synchronous types take request, reply
    // and properties and return a MappedRecord.
    if (ASYNCHRONOUS_MESSAGE_LISTENER.equals(listenerType))
      bs.append("public void onMessage(MappedRecord request, String tid, java.util.Properties properties) {\n");
    else if (MESSAGE_LISTENER.equals(listenerType))
      bs.append("public Record onMessage(Record request) {\n");
    else
      bs.append("public MappedRecord onMessage(MappedRecord request, MappedRecord reply, java.util.Properties properties) {\n");
    // Each request field is listed as a commented-out request.get call, with its description
    // appended when descr is set.
    for (int i = 0; i < ((JCO.MetaData)request).getFieldCount(); i++) {
      JCO.Field f = request.getField(i);
      bs.append("\t\t// request.get(\"").append(f.getName()).append("\")");
      if (descr)
        bs.append("\t").append(f.getDescription());
      bs.append("\n");
    }
    // The asynchronous type also gets empty onCommit, onRollback and onConfirm; the CCI listener
    // returns its input record and the synchronous types return the reply.
    if (ASYNCHRONOUS_MESSAGE_LISTENER.equals(listenerType))
      bs.append("\t}\n\n\tpublic void onCommit(String tid) {}\n\n\tpublic void onRollback(String tid) {}\n\n\tpublic void onConfirm(String tid) {}\n");
    else if (MESSAGE_LISTENER.equals(listenerType))
      bs.append("\t\treturn request;\n\t}\n");
    else
      bs.append("\t\treturn reply;\n\t}\n");
    // Only the stateful synchronous type gets empty cleanup and abort methods.
    if (STATEFUL_SYNCHRONOUS_MESSAGE_LISTENER.equals(listenerType))
      bs.append("\n\tpublic void cleanup() {}\n\n\tpublic void abort(String tid) {}\n");
    bs.append("}\n");
    return bs;
  }

  /**
   * Creates the parent folders first; the absolute path is taken so a bare file name still
   * resolves to the working directory, and the writer is closed even when the write fails.
   */
  private static void writeFile(String fileName, StringBuffer bs) throws Exception
  {
    File parent = new File(fileName).getAbsoluteFile().getParentFile();
    if (parent != null)
      parent.mkdirs();
    FileWriter out = new FileWriter(fileName);
    try {
      out.write(bs.toString());
      out.flush();
    } finally {
      out.close();
    }
  }

  /**
   * Generated classes are plain files in the given folders; there is no IDE project layout.
   */
  public void setNWDevStudioProject(boolean generateNWDSFolders)
  {
    // false is accepted and ignored; true throws, so IDE folder output cannot be switched on.
    if (generateNWDSFolders)
      throw new UnsupportedOperationException("NW DS folders are not generated");
  }

  /**
   * Record classes have no interfaces or descriptors to go with them.
   */
  public void setGenerateInterfacesAndDescriptors(boolean generateInterfacesAndDescriptors)
  {
    // Same rule as above: only false is accepted.
    if (generateInterfacesAndDescriptors)
      throw new UnsupportedOperationException("Interfaces and descriptors are not generated");
  }

  /**
   * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no
   * catch.
   */
  static Class classForName(String s){
      try {
          return Class.forName(s);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }


}
