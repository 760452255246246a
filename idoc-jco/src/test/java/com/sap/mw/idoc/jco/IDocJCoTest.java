/*
 * Tests that run IDocJCoExample or About go through run and check the printed text. The others
 * build the example document and break its metadata rules, then check exception codes and
 * messages. The two partner tests start a PartnerSystem on a free system number and stop it in
 * finally before asserting, so a failed fetch or send still stops it.
 */
package com.sap.mw.idoc.jco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.idoc.IDoc;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;
import partner.PartnerSystem;

class IDocJCoTest
{
	/**
	 * Swaps System.out for an autoflushing buffer and restores it in finally, even when main
	 * throws; CRLF becomes LF so the expected texts written with \n match on any platform.
	 */
	private static String run(Runnable main)
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		}
		finally {
			System.setOut(stdout);
		}
		return buffer.toString().replace("\r\n", "\n");
	}

	@Test
	void aboutShowsTheVersionsAndPaths()
	{
		String text = run(() -> About.main(new String[] {"-stdout"}));
		assertTrue(text.contains("JCoIDoc API: 1.0.9 (2010-01-28)\n  IDoc API: 1.0.5 (2010-01-28)\n  JCo API: 2.1.10"), text);
		assertTrue(text.contains("Path to sapjco.jar: /"), text);
		assertFalse(text.contains("Initialization"), text);
	}

	@Test
	void exampleBuildsChecksAndWritesADocument()
	{
		String text = run(() -> {
			try {
				IDocJCoExample.main(new String[0]);
			}
			catch (Exception ex) {
				// Runnable cannot throw the checked Exception that main declares, so it is
				// wrapped.
				throw new RuntimeException(ex);
			}
		});
		assertTrue(text.contains("ROOT (Type: ROOT)\n!\n+-- Z2HEAD000 (Type: Z1HEAD)\n    !\n    +-- Z2ITEM000 (Type: Z1ITEM)\n"), text);
		assertTrue(text.contains("<MESTYP>ZMSG</MESTYP>"), text);
		assertTrue(text.contains("<Z1HEAD SEGMENT=\"1\"><DOCNO>4711</DOCNO><KIND>B</KIND><DOCDATE>20261217</DOCDATE>"
				+ "<Z1ITEM SEGMENT=\"1\"><POSNR>10</POSNR><MATNR>MAT-1</MATNR><MENGE>5</MENGE></Z1ITEM>"), text);
		// The second item, built with i = 2, gets POSNR 2 * 10 = 20 and MENGE 2 * 5 = 10.
		assertTrue(text.contains("<tr bgcolor='#FFFFFF'><td>20</td><td>MAT-2</td><td>10</td></tr>"), text);
		assertTrue(text.contains("Refused: Invalid value for segment field: KIND"), text);
	}

	@Test
	void fieldValuesOutsideTheirRangeAreRefusedByTheSyntaxCheck()
	{
		JCoIDoc.JCoDocument doc = IDocJCoExample.createDocument(IDocJCoExample.createRepository());
		JCoIDoc.JCoSegment head = (JCoIDoc.JCoSegment) doc.getRootSegment().getChild(0);
		// Value checking is off here, so setField keeps X; only checkSyntax tests it against the
		// range A to C.
		head.setField("KIND", "X");
		IDoc.SyntaxException ex = assertThrows(IDoc.SyntaxException.class, doc::checkSyntax);
		assertEquals("Invalid value for segment field: KIND", ex.getMessage());
		// a blank value passes
		head.setField("KIND", "");
		doc.checkSyntax();
	}

	@Test
	void segmentsTheMetadataDoesNotAllowAreRefused()
	{
		JCoIDoc.JCoDocument doc = IDocJCoExample.createDocument(IDocJCoExample.createRepository());
		JCoIDoc.JCoSegment head = (JCoIDoc.JCoSegment) doc.getRootSegment().getChild(0);
		// The root's metadata has only Z1HEAD as a child, so adding Z1ITEM there throws code 3.
		IDoc.Exception ex = assertThrows(IDoc.Exception.class, () -> ((JCoIDoc.JCoSegment) doc.getRootSegment()).addChild("Z1ITEM"));
		assertEquals(3, ex.getCode());
		// The two items from createDocument plus eight more make 10, one over the maximum of 9.
		for (int i = 0; i < 8; i++) {
			head.addChild("Z1ITEM");
		}
		IDoc.SyntaxException syntax = assertThrows(IDoc.SyntaxException.class, doc::checkSyntax);
		assertEquals("Maximum number of segments exceeded: Z1ITEM", syntax.getMessage());
		// Without the head, the root lacks its mandatory Z1HEAD, and that is the error reported.
		head.remove();
		syntax = assertThrows(IDoc.SyntaxException.class, doc::checkSyntax);
		assertEquals("Missing mandatory segment: Z1HEAD", syntax.getMessage());
	}

	@Test
	void aRepositoryOnAClientFetchesTheSegmentMetadataFromThePartner() throws Exception
	{
		PartnerSystem partner = PartnerSystem.startOnFreeSysnr();
		// The lambda cannot assign a local variable, so it stores the fetched repository in this
		// one-element array.
		IDoc.Repository[] repository = new IDoc.Repository[1];
		String text;
		try {
			text = run(() -> repository[0] = IDocJCoExample.fetch(partner.getSysnr()));
		}
		finally {
			partner.stop();
		}
		assertEquals("ZIDOC01 from the partner:\n"
				+ "  Z1HEAD (Z2HEAD000) 1..1 mandatory: DOCNO 10, KIND 1, DOCDATE 8\n"
				+ "    Z1ITEM (Z2ITEM000) 1..9 mandatory: POSNR 6, MATNR 18, MENGE 15\n", text);
		// the value range of KIND came along: the fetched metadata refuses what the local one does
		JCoIDoc.JCoDocument doc = IDocJCoExample.createDocument(repository[0]);
		((JCoIDoc.JCoSegment) doc.getRootSegment().getChild(0)).setField("KIND", "X");
		assertThrows(IDoc.SyntaxException.class, doc::checkSyntax);
	}

	@Test
	void aDocumentListSentByTRfcReachesTheRegisteredServer() throws Exception
	{
		PartnerSystem partner = PartnerSystem.startOnFreeSysnr();
		String text;
		try {
			text = run(() -> IDocJCoExample.send(partner.getSysnr(), IDocJCoExample.createRepository()));
		}
		finally {
			partner.stop();
		}
		String sent = IDocJCoExample.createDocument(IDocJCoExample.createRepository()).toXML();
		assertTrue(text.startsWith("Received IDoc 0000000000000001: <ZIDOC01><IDOC BEGIN=\"1\"><EDI_DC40 SEGMENT=\"1\">"), text);
		assertTrue(text.contains("<DOCNUM>0000000000000001</DOCNUM>"), text);
		// Only the control fields from IDOCTYP up to CREDAT are compared, plus the data records
		// after EDI_DC40. Fields outside that slice, such as DOCNUM, may differ from the local
		// document.
		assertTrue(text.contains(sent.substring(sent.indexOf("<IDOCTYP>"), sent.indexOf("<CREDAT>"))), text);
		assertTrue(text.contains(sent.substring(sent.indexOf("</EDI_DC40>"))), text);
	}
}
