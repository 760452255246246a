package com.sap.mw.jco.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
* Base of the XML writers: writes start and end tags and character data to a writer, and escapes
* names that are no valid XML names.
* <p>
* Escape mode bits: 1 escapes a name, '/' becoming "_-" and any other character below 256 that
* may not stand at its place in an XML name becoming "_--" and two hex digits (a '_' followed by
* '-' is escaped too, so the form can be read back); 2 writes the markup characters
* &amp; &lt; &gt; &quot; &apos; as entity references.
*/
public class XMLWriterBase
{
	/** the writer all output goes to */
	protected Writer out;

	private byte escapeMode = 3;

	/**
	* Writes into an internal buffer, returned by toString().
	*/
	public XMLWriterBase()
	{
		this(new StringWriter());
	}

	public XMLWriterBase(Writer out)
	{
		this.out = out;
	}

	/**
	* @param mode escape mode bits, see above
	*/
	protected void setEscapeMode(byte mode)
	{
		escapeMode = mode;
	}

	/**
	* Escapes a name according to the escape mode.
	*/
	protected String escape(String name)
	{
		FastStringBuffer buf = new FastStringBuffer(name.length() + 16);
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if ((escapeMode & 1) != 0)
			{
				if (c == '/')
				{
					buf.append("_-");
					continue;
				}
				boolean valid = Character.isLetter(c) || c == '_'
					|| (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
				if (c == '_' && i + 1 < name.length() && name.charAt(i + 1) == '-')
				{
					valid = false;
				}
				if (!valid && c < 256)
				{
					buf.append("_--").append(Codecs.Hex.encode((byte)c));
					continue;
				}
			}
			if ((escapeMode & 2) != 0)
			{
				String entity = entity(c);
				if (entity != null)
				{
					buf.append(entity);
					continue;
				}
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	* Writes &lt;name&gt;.
	*/
	protected void stag(String name) throws IOException
	{
		out.write('<');
		out.write(name);
		out.write('>');
	}

	/**
	* Writes &lt;name attribute ...&gt;; each attribute is given ready written, e.g. BEGIN="1".
	*/
	protected void stag(String name, String[] attributes) throws IOException
	{
		out.write('<');
		out.write(name);
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			out.write(' ');
			out.write(attributes[i]);
		}
		out.write('>');
	}

	/**
	* Writes &lt;/name&gt;.
	*/
	protected void etag(String name) throws IOException
	{
		out.write("</");
		out.write(name);
		out.write('>');
	}

	/**
	* Writes character data, the markup characters as entity references.
	*/
	protected void text(String value) throws IOException
	{
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			String entity = entity(c);
			if (entity != null)
			{
				out.write(entity);
			}
			else
			{
				out.write(c);
			}
		}
	}

	/**
	* @return the text written so far, when writing into the internal buffer
	*/
	public String toString()
	{
		return out.toString();
	}

	private static String entity(char c)
	{
		switch (c)
		{
			case '&':  return "&amp;";
			case '<':  return "&lt;";
			case '>':  return "&gt;";
			case '"':  return "&quot;";
			case '\'': return "&apos;";
			default:   return null;
		}
	}
}
