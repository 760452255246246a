package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.jco.JCO;

import java.io.StringWriter;
import java.util.Properties;

/**
 * Example of the IDoc library over JCO.
 * <p>Without arguments: a repository holding the metadata of one IDoc type, a document with
 * segments, its syntax check, its XML and HTML forms, and a field value the check refuses.
 * <p>With the system number of a running partner system: a repository on a client to the
 * partner fetches the metadata of the IDoc type, and the document list built with it is sent by
 * tRFC through the partner's gateway to a registered {@link Receiver}, which prints what it gets.
 */
public class IDocJCoExample
{
	static final String IDOC_TYPE = "ZIDOC01";
	static final String PROGRAM_ID = "IDOC_EXAMPLE";

	/**
	 * A registered server that prints every IDoc it receives.
	 */
	static class Receiver extends JCoIDoc.Server
	{
		Receiver(Properties properties, IDoc.Repository repository)
		{
			super(properties, null, repository);
		}

		protected void handleRequest(IDoc.DocumentList documentList)
		{
			for (int i = 0; i < documentList.getNumDocuments(); i++) {
				JCoIDoc.JCoDocument doc = (JCoIDoc.JCoDocument) documentList.get(i);
				System.out.println("Received IDoc " + doc.getIDocNumber() + ": " + doc.toXML());
			}
		}
	}

	/**
	 * Returns a repository whose cache holds ZIDOC01: a mandatory header segment Z1HEAD with
	 * 1 to 9 item segments Z1ITEM.
	 */
	static JCoIDoc.SAPRepository createRepository()
	{
		JCoIDoc.SAPRepository repository = (JCoIDoc.SAPRepository) JCoIDoc.createRepository("EXAMPLE", (JCO.Client) null);
		JCoIDoc.JCoSegmentMetaData root = new JCoIDoc.JCoSegmentMetaData(IDOC_TYPE, null, null, null, "ROOT", 0, "General root segment");
		JCoIDoc.JCoRecordMetaData head = record("Z1HEAD", new String[][] {
				{"DOCNO", "10", "CHAR"}, {"KIND", "1", "CHAR"}, {"DOCDATE", "8", "DATS"}});
		head.getFieldMetaData("KIND").addValueRange("A", "C", "Kinds A to C");
		JCoIDoc.JCoSegmentMetaData headSeg = new JCoIDoc.JCoSegmentMetaData(IDOC_TYPE, null, null, null, "Z1HEAD", "Z2HEAD000", 1, "Header", true, 1, 1, false, head);
		JCoIDoc.JCoRecordMetaData item = record("Z1ITEM", new String[][] {
				{"POSNR", "6", "NUMC"}, {"MATNR", "18", "CHAR"}, {"MENGE", "15", "QUAN"}});
		JCoIDoc.JCoSegmentMetaData itemSeg = new JCoIDoc.JCoSegmentMetaData(IDOC_TYPE, null, null, null, "Z1ITEM", "Z2ITEM000", 2, "Item", true, 1, 9, false, item);
		root.addChild(headSeg);
		headSeg.addChild(itemSeg);
		repository.addSegmentMetaDataTreeToCache(root);
		return repository;
	}

	private static JCoIDoc.JCoRecordMetaData record(String name, String[][] fields)
	{
		JCoIDoc.JCoRecordMetaData record = new JCoIDoc.JCoRecordMetaData(name);
		int offset = 0;
		for (int i = 0; i < fields.length; i++) {
			int length = Integer.parseInt(fields[i][1]);
			record.addInfo(fields[i][0], JCO.TYPE_CHAR, length, offset, 0, null, fields[i][0], 0, null,
					new JCoIDoc.JCoFieldMetaData(fields[i][0], length, length, fields[i][2], null, null, fields[i][0], null, false));
			offset += length;
		}
		record.setTabLength(offset);
		return record;
	}

	/**
	 * Builds a document of ZIDOC01 with a header and two items.
	 */
	static JCoIDoc.JCoDocument createDocument(IDoc.Repository repository)
	{
		JCoIDoc.JCoDocument doc = (JCoIDoc.JCoDocument) JCoIDoc.createDocument(repository, IDOC_TYPE);
		doc.setMessageType("ZMSG");
		doc.setSenderPartnerNumber("SENDER");
		doc.setSenderPartnerType("LS");
		doc.setSenderPort("PORT1");
		doc.setRecipientPartnerNumber("RECEIVER");
		doc.setRecipientPartnerType("LS");
		doc.setRecipientPort("PORT2");
		JCoIDoc.JCoSegment head = (JCoIDoc.JCoSegment) ((JCoIDoc.JCoSegment) doc.getRootSegment()).addChild("Z1HEAD");
		head.setField("DOCNO", "4711");
		head.setField("KIND", "B");
		head.setField("DOCDATE", "20261217");
		for (int i = 1; i <= 2; i++) {
			JCoIDoc.JCoSegment item = (JCoIDoc.JCoSegment) head.addChild("Z1ITEM");
			item.setField("POSNR", "" + (i * 10));
			item.setField("MATNR", "MAT-" + i);
			item.setField("MENGE", "" + (i * 5));
		}
		return doc;
	}

	/**
	 * Returns an IDoc repository on a client to partner system <code>sysnr</code>, after it has
	 * fetched and printed the segment metadata of ZIDOC01.
	 */
	static IDoc.Repository fetch(String sysnr)
	{
		Properties logon = new Properties();
		logon.setProperty("jco.client.client", "000");
		logon.setProperty("jco.client.user", "EXAMPLE");
		logon.setProperty("jco.client.passwd", "EXAMPLE");
		logon.setProperty("jco.client.lang", "EN");
		logon.setProperty("jco.client.ashost", "localhost");
		logon.setProperty("jco.client.sysnr", sysnr);
		JCO.Client client = JCO.createClient(logon);
		client.connect();
		IDoc.Repository repository = JCoIDoc.createRepository("PARTNER", client);
		IDoc.SegmentMetaData root = repository.getRootSegmentMetaData(IDOC_TYPE, null, null, null);
		System.out.println(IDOC_TYPE + " from the partner:");
		print(root, "  ");
		return repository;
	}

	private static void print(IDoc.SegmentMetaData segment, String indent)
	{
		for (int i = 0; i < segment.getNumChildren(); i++) {
			IDoc.SegmentMetaData child = segment.getChild(i);
			IDoc.RecordMetaData record = child.getRecordMetaData();
			StringBuffer line = new StringBuffer(indent + child.getType() + " (" + child.getDefinition() + ") "
					+ child.getMinOccurrence() + ".." + child.getMaxOccurrence() + (child.isMandatory() ? " mandatory:" : ":"));
			for (int j = 0; j < record.getNumFields(); j++) {
				line.append(j == 0 ? " " : ", ").append(record.getName(j)).append(' ').append(record.getInternalLength(j));
			}
			System.out.println(line);
			print(child, indent + "  ");
		}
	}

	/**
	 * Registers a {@link Receiver} at the gateway of partner system <code>sysnr</code> and sends
	 * it a list with one document by tRFC.
	 */
	static void send(String sysnr, IDoc.Repository repository)
	{
		Properties properties = new Properties();
		properties.setProperty("jco.server.gwhost", "localhost");
		properties.setProperty("jco.server.gwserv", "sapgw" + sysnr);
		properties.setProperty("jco.server.progid", PROGRAM_ID);
		Receiver receiver = new Receiver(properties, repository);
		receiver.start();
		Properties logon = new Properties();
		logon.setProperty("jco.client.type", "E");
		logon.setProperty("jco.client.gwhost", "localhost");
		logon.setProperty("jco.client.gwserv", "sapgw" + sysnr);
		logon.setProperty("jco.client.tpname", PROGRAM_ID);
		JCO.Client client = JCO.createClient(logon);
		try {
			// the program registers in the receiver's thread
			for (int i = 0; ; i++) {
				try {
					client.connect();
					break;
				}
				catch (JCO.Exception ex) {
					if (i == 50)
						throw ex;
				}
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException ex) {
					throw new RuntimeException(ex);
				}
			}
			JCoIDoc.JCoDocumentList list = (JCoIDoc.JCoDocumentList) JCoIDoc.createDocumentList(repository);
			list.add(createDocument(repository));
			String tid = client.createTID();
			list.send(client, tid, null, 0, '0', 0);
			client.confirmTID(tid);
		}
		finally {
			client.disconnect();
			receiver.stop();
		}
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length > 0) {
			send(args[0], fetch(args[0]));
			return;
		}
		JCoIDoc.JCoDocument doc = createDocument(createRepository());
		doc.checkSyntax();
		System.out.println(doc);
		System.out.println(doc.toXML());
		StringWriter html = new StringWriter();
		doc.writeHTML(html);
		System.out.println(html);
		// with value checking on, a value outside the range of KIND is refused
		JCoIDoc.JCoSegment head = (JCoIDoc.JCoSegment) doc.getRootSegment().getChild(0);
		head.enableFieldValueChecking();
		try {
			head.setField("KIND", "X");
		}
		catch (IDoc.SyntaxException ex) {
			System.out.println("Refused: " + ex.getMessage());
		}
	}
}
