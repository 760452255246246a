package com.sap.mw.idoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.mw.idoc.IDocExample.ExampleDocument;
import com.sap.mw.idoc.IDocExample.ExampleSegment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class IDocTest
{
	@Test
	void exampleBuildsChecksAndPrintsADocument()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buffer, true ) );
		try
		{
			IDocExample.main( new String[0] );
		}
		finally
		{
			System.setOut( stdout );
		}
		String text = buffer.toString().replace( "\r\n", "\n" );
		assertTrue( text.contains( "Syntax check passed\nIDoc type ZORDER01, release 700, message type ZORDER, 5 segments\n" ), text );
		// the header added last stands first, the text below its item
		assertTrue( text.contains( "  ROOT\n    Z2HEAD000 ORDERNO=4711 CURRENCY=EUR\n    Z2ITEM000 POSNR=000010 MATNR=M-100 QUANTITY=5\n"
								   + "      Z2TEXT000 TEXT=deliver in the morning\n    Z2ITEM000 POSNR=000020" ), text );
		assertTrue( text.contains( "Syntax check failed: Invalid value for segment field: CURRENCY" ), text );
	}

	/** A valid order: a header and one item. */
	private static ExampleDocument order()
	{
		ExampleDocument document = new ExampleDocument( IDocExample.createRepository(), "ZORDER01", "700" );
		document.getRoot().addChild( "Z1HEAD" ).setField( "CURRENCY", "USD" );
		document.getRoot().addChild( "Z1ITEM" ).setField( "POSNR", "000010" );
		return document;
	}

	@Test
	void childSegmentsKeepTheirOccurrenceLimits()
	{
		ExampleDocument document = order();
		ExampleSegment item = (ExampleSegment)document.getRoot().getChild( 1 );
		item.addChild( "Z1TEXT" );
		item.addChild( "Z1TEXT" );
		document.checkSyntax();
		item.addChild( "Z1TEXT" );
		IDoc.SyntaxException ex = assertThrows( IDoc.SyntaxException.class, document::checkSyntax );
		assertEquals( "Maximum number of segments exceeded: Z1TEXT", ex.getMessage() );
		assertEquals( 1, ex.getCode() );
	}

	@Test
	void mandatorySegmentsMustBePresent()
	{
		ExampleDocument document = new ExampleDocument( IDocExample.createRepository(), "ZORDER01", "700" );
		document.getRoot().addChild( "Z1ITEM" );
		IDoc.SyntaxException ex = assertThrows( IDoc.SyntaxException.class, document::checkSyntax );
		assertEquals( "Missing mandatory segment: Z1HEAD", ex.getMessage() );
		// checked for occurrence limits only, the document passes
		document.getRoot().checkSyntax( 8 );
	}

	@Test
	void fieldValuesMustLieInTheirValueRanges()
	{
		IDoc.FieldMetaData field = new IDoc.FieldMetaData( "POSNR", 6, 6, "NUMC", null, null, null, null, false );
		assertTrue( field.isValidValue( "ABC", false ) );
		field.addValueRange( "000001", "000999", null );
		field.addValueRange( "999999", "", null );
		assertTrue( field.isValidValue( "000500", false ) );
		assertTrue( field.isValidValue( "999999  ", false ) );
		assertFalse( field.isValidValue( "001000", false ) );
		assertFalse( field.isValidValue( "  ", false ) );
		assertTrue( field.isValidValue( "  ", true ) );
		assertEquals( IDoc.FieldMetaData.Datatype.NUMERIC, field.getDatatype() );

		// with checking enabled a segment refuses an invalid value as it is set
		ExampleDocument document = order();
		document.getRoot().enableFieldValueChecking( true );
		ExampleSegment head = (ExampleSegment)document.getRoot().getChild( 0 );
		IDoc.SyntaxException ex = assertThrows( IDoc.SyntaxException.class, () -> head.setField( "CURRENCY", "XYZ" ) );
		assertEquals( "Invalid value for segment field: CURRENCY", ex.getMessage() );
	}

	@Test
	void versionsCompareNumericallyByComponent()
	{
		assertTrue( IDoc.compareVersions( "2.1.10", "2.1.9" ) > 0 );
		assertTrue( IDoc.compareVersions( "1.0.4", "1.0.5" ) < 0 );
		assertEquals( 0, IDoc.compareVersions( "3", "3.0.0" ) );
		assertThrows( NumberFormatException.class, () -> IDoc.compareVersions( "1.x", "1.0" ) );
		String version = IDoc.getVersion();
		assertTrue( IDoc.compareVersions( version.substring( 0, version.indexOf( ' ' ) ), "1.0.5" ) >= 0 );
	}

	@Test
	void repositoryFindsCachedMetadataAndAsksItsNextRepository()
	{
		IDoc.BasicRepository repository = IDocExample.createRepository();
		IDoc.SegmentMetaData item = repository.getSegmentMetaData( "ZORDER01", null, "700", null, "Z2ITEM000", null );
		IDoc.SegmentMetaData text = repository.getSegmentMetaData( "ZORDER01", null, "700", null, "Z2TEXT000", null );
		// a data record names a segment by its definition or by its type
		assertSame( text, item.getChildMatchingDefinition( "Z2TEXT000" ) );
		assertSame( text, item.getChildMatchingDefinition( "Z1TEXT" ) );

		IDoc.BasicRepository front = new IDoc.BasicRepository( "FRONT" );
		front.m_nextRepository = repository;
		assertSame( item, front.getSegmentMetaData( "ZORDER01", null, "700", null, "Z2ITEM000", null ) );
		// a circular chain ends
		repository.m_nextRepository = front;
		assertNull( front.getRootSegmentMetaData( "ZORDER02", null, "700", null ) );

		assertNotNull( repository.removeRootSegmentMetaDataTreeFromCache( "ZORDER01", null, "700", null ) );
		assertNull( front.getSegmentMetaData( "ZORDER01", null, "700", null, "Z2TEXT000", null ) );
	}
}
