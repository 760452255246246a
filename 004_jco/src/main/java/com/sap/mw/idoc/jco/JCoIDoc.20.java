package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.JCO;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;

public class JCoIDoc
extends com.sap.mw.idoc.IDoc
{

    /**
     * <B>Internal utility implementation class.</B>
     * This class represents an IDoc Document.
     */
    public static class JCoDocument
    extends JCoRecord
    implements IDoc.Document,JCO.IDocument
    {

        /**
         * Print the IDoc.Document as an HTML string.
         * @param writer The java.io.Writer object to use for writing. It must not be null.
         */
        public void writeHTML(java.io.Writer writer)
        {
            PrintWriter os = null;

            String bg = JCO.getProperty("jco.html.table_header_background1");
            String th = JCO.getProperty("jco.html.table_header_background2");
            String hc = JCO.getProperty("jco.html.table_header_background3");
            String fg = JCO.getProperty("jco.html.table_header_foreground1");
            String rc = JCO.getProperty("jco.html.table_row_background1");
            String bdr = JCO.getProperty("jco.html.table_border");
            String fface = JCO.getProperty("jco.html.font_face");
            String fsize = JCO.getProperty("jco.html.font_size");

            os = new PrintWriter(writer);
            os.println("<html><head></head>");
            os.println("<body bgcolor='"+JCO.getProperty("jco.html.background")+"' link='#0063A4' alink='#0000FF' vlink='#000000'>");
            os.println("<font face='"+fface+"' size='"+fsize+"'>");
            os.println("<table width='100%' border='1' bgcolor='"+bg+"'>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>IDoc.Document&nbsp;No.&nbsp;"+getIDocNumber()+"&nbsp;&nbsp;&nbsp;Date: "+new Date()+"</font></b></td></tr>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>Control Record</font></b></td></td>");
            os.println("<tr align='left'><td>");
            printHTML(os,(String)null,0,
              JCO.MetaData.PRINT_HEADER_NAME|
              JCO.MetaData.PRINT_HEADER_TYPE|
              JCO.MetaData.PRINT_HEADER_LENGTH);
            os.println("</td></tr>");
            os.println("<tr align='left'><td>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>Segment Tree</font></b></td></td>");
            os.println("<tr bgcolor='"+bg+"' align='left'><td>");
            os.println("<table border='" + bdr + "' bgcolor='"+th+"'>");
            os.println("<tr align='left' bgcolor='"+hc+"'>");
            os.println("<th align='left'>Segment Name</th>");
            os.println("</tr>");
            os.println("<tr align='left' bgcolor='"+rc+"'>");
            os.println("<td align='left'>");
            JCoSegment seg = (JCoSegment) getRootSegment();
            int countSeg = 0;
            // tree[d] counts the children still to be drawn at depth d below the root, and the
            // root's count sits at index 1. With 100 slots, nesting can go at most 98 levels below
            // the root.
            int tree[] = new int [100];
            int rootlevel = seg.getHierarchyLevel();
            int hlevel = 0;
            tree[1] = seg.getNumChildren();
            os.println("<a href='#Segment_"+(++countSeg)+"'>"+seg.getName()+"</a><br>");
            seg = (JCoSegment) seg.getNext();

            while (seg != null) {
              hlevel = seg.getHierarchyLevel();
              // A segment's child count is stored one level below it, at the depth its children
              // will have. Any stale count left there by an earlier sibling is overwritten.
              tree[hlevel-rootlevel+1] = seg.getNumChildren();
              // For each ancestor depth, a bar continues while that ancestor still has children to
              // come; otherwise the column is padded with blanks.
              for (int i=1;i<hlevel-rootlevel;i++) {
                  if (tree[i] > 0) {
                     os.print ("&#x2503;");
                     os.print ("&nbsp;&nbsp;&nbsp;&nbsp;");
                  } else {
                     os.print ("&nbsp;&nbsp;&nbsp;&nbsp;");
                     os.print ("&nbsp;");
                  }
              }
              // A tee is drawn while more than one sibling is still pending at this depth. The
              // last sibling gets a corner, so the vertical line stops there.
              if (tree[hlevel-rootlevel] > 1) os.print ("&#x2523;");
              else os.print ("&#x2517;");
              os.print ("&#x2501;"+"&#x2501;"+"&nbsp;");
              os.println("<a href='#Segment_"+(++countSeg)+"'>"+seg.getName()+"</a><br>");
              // Each drawn segment uses up one of its parent's pending children. This count later
              // decides whether deeper rows draw a vertical bar under this level.
              tree[hlevel-rootlevel]--;
              seg = (JCoSegment) seg.getNext();
            }
            os.println("</td></tr></table>");
            os.println("<tr align='left'><td><b><font color='"+fg+"'>Segment Data</font></b></td></td>");
            os.println("<tr align='left'><td>");
            seg = (JCoSegment) getRootSegment();
            // Anchors are numbered in the same getNext order as the links in the tree above, so
            // link n jumps to segment n. The counter must restart here.
            countSeg = 0;
            while (seg != null) {
              os.println("<tr align='left'><td>");
              os.println("<a name='Segment_"+(++countSeg)+"'>");
              seg.printHTML(os);
              os.println("</td></tr>");
              seg = (JCoSegment) seg.getNext();
            }
            os.println("</table></font></body></html>");
            // Closing the PrintWriter also closes the writer passed in.
            os.flush();
            os.close();
        }

        /**
         * Print the IDoc.Document as an XML string. The IDoc in the XML file
         * is encoded in the given way.
         * @param writer The java.io.Writer object to use for writing. It must not be null.
         */
        public void writeXML(java.io.OutputStreamWriter writer)
        {
            PrintWriter os = null;
            os = new PrintWriter(writer);
	    os.print( "<?xml version=\"1.0\" ");
	    String encoding = com.sap.mw.jco.util.CharacterEncoding.mapJavaToXMLEncoding( writer.getEncoding() );
            if( encoding != null ) {
                // UTF-8, UTF-16 and US-ASCII are left undeclared because XML readers detect these
                // without an encoding attribute.
                if( !encoding.equals( "UTF-8" ) &&
                    !encoding.equals( "UTF-16" ) &&
                    !encoding.equals( "US-ASCII" ) )
                    os.print( "encoding=\"" + encoding + "\" " );
            }
            else {
                // The fallback is used when the Java charset name has no XML mapping. Lowercasing
                // with Locale.ENGLISH keeps the checks independent of the default locale. For
                // example, "UTF8" gets no declaration, while "Cp1252" does.
                encoding = writer.getEncoding().toLowerCase( Locale.ENGLISH );
                if( (!encoding.startsWith( "utf" ) || (!encoding.endsWith( "8" ) && !encoding.endsWith( "16" ))) &&
                            encoding.indexOf( "ascii" ) < 0 )
            	    os.print( "encoding=\"" + writer.getEncoding() + "\" ");
            }
            os.println ("?>");
            os.println(toXML());
            os.flush();
            os.close();
        }

        /**
         * Print the IDoc.Document as an XML string. The IDoc is written
         * in file "filename" which is UTF-8 encoded.
         * @param filename The name of the file where the IDoc should be written to.
         */
        public void writeXML(String filename)
        {
            writeXML(filename,"UTF-8");
        }

        /**
         * Print the IDoc.Document as an XML string. The IDoc in the XML file
         * is encoded with character encoding "charEncoding".
         * @param filename The name of the XML file where the IDoc should be written to.
         * @param charEncoding The character encoding to be used.
         */
        public void writeXML(String filename, String charEncoding)
        {
            java.io.FileOutputStream os = null;
            try {
                os = new java.io.FileOutputStream(filename);
                // The nested writeXML closes this stream too. An unsupported charEncoding raises
                // an IOException, which is rethrown as a NestedException with code 5.
                writeXML(new java.io.OutputStreamWriter(os,charEncoding));
                os.close();
            } catch (java.io.IOException ex) {
                throw new IDoc.NestedException(
                    5,
                    "java.lang.IOException occurred while writing IDoc.Document " + this.getName() + " to XML file '"+filename+"'.", ex);
            }
        }

        /**
         * Print the IDoc.Document as an XML string to the given writer.
         * @param writer The java.io.Writer object to use for writing. It must not be null.
         */
        public void writeXML(java.io.Writer writer)
        {
            PrintWriter os = null;
            os = new PrintWriter(writer);
            // No encoding attribute is written, because a plain Writer does not expose its
            // charset.
            os.println ("<?xml version=\"1.0\" ?>");
            os.println(toXML());
            os.flush();
            os.close();
        }

    }

}
