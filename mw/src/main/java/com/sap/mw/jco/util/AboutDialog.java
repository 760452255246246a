package com.sap.mw.jco.util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.security.CodeSource;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
* A dialog listing a title and its sections of labelled entries. <code>show</code> opens it in a
* window; with the argument <code>-stdout</code>, or where no display is available, the same text
* goes to standard output.
*/
public class AboutDialog
{
	/**
	* A titled group of entries.
	*/
	public static class Section
	{
		protected String title;
		protected Vector labels = new Vector();
		protected Vector values = new Vector();

		public Section(String title)
		{
			this.title = title;
		}

		/**
		* Adds an entry; the value may span several lines.
		*/
		public void addEntry(String label, String value)
		{
			labels.add(label);
			values.add(value);
		}
	}

	protected String title;
	protected Vector sections = new Vector();

	protected AboutDialog(String title)
	{
		this.title = title;
	}

	public void addSection(Section section)
	{
		sections.add(section);
	}

	/**
	* The jar file or class directory the given class was loaded from, or <code>null</code> if
	* unknown.
	*/
	public static String getFilePathToClass(Class cls)
	{
		CodeSource source = cls.getProtectionDomain().getCodeSource();
		URL location = (source == null) ? null : source.getLocation();
		if (location == null || !"file".equals(location.getProtocol()))
			return null;
		try
		{
			return new File(location.toURI()).getPath();
		}
		catch (java.lang.Exception ex)
		{
			return null;
		}
	}

	/**
	* Writes the title, then each section with its entries. Further lines of a multi-line value are
	* indented below the entry.
	*/
	public void printTo(PrintWriter out)
	{
		out.println(title);
		for (int i = 0; i < sections.size(); i++)
		{
			Section section = (Section)sections.get(i);
			out.println();
			out.println(section.title);
			for (int j = 0; j < section.labels.size(); j++)
			{
				String value = String.valueOf(section.values.get(j));
				out.println("  " + section.labels.get(j) + ": " + value.trim().replace("\n", "\n      "));
			}
		}
		out.flush();
	}

	/**
	* Shows the text in a window, or prints it to standard output when <code>args</code> holds
	* <code>-stdout</code> or no display is available.
	*/
	public void show(String[] args)
	{
		boolean toStdout = GraphicsEnvironment.isHeadless();
		for (int i = 0; args != null && i < args.length; i++)
			toStdout |= "-stdout".equals(args[i]);

		if (toStdout)
		{
			printTo(new PrintWriter(System.out));
			return;
		}

		StringWriter text = new StringWriter();
		printTo(new PrintWriter(text));
		SwingUtilities.invokeLater(() -> {
			final JFrame frame = new JFrame(title);
			JTextArea area = new JTextArea(text.toString());
			area.setEditable(false);
			area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			// a long stack trace scrolls instead of growing the window
			area.setRows(Math.min(25, area.getLineCount()));
			area.setColumns(80);
			JButton ok = new JButton("OK");
			ok.addActionListener(e -> frame.dispose());
			frame.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
			frame.getContentPane().add(ok, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
