/*
 * Unit tests for the static version comparison of IDoc and for the segment metadata cache of
 * BasicRepository, including lookups that fall through to a next repository.
 */
package com.sap.mw.idoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IDocTest
{
	@Test
	void versionsCompareNumericallyByComponent()
	{
		// Components compare as numbers: 10 > 9 makes "2.1.10" the later version, where a text
		// comparison of "1" and "9" would not.
		assertTrue( IDoc.compareVersions( "2.1.10", "2.1.9" ) > 0 );
		assertTrue( IDoc.compareVersions( "1.0.4", "1.0.5" ) < 0 );
		// Missing trailing components count as zero, so "3" equals "3.0.0".
		assertEquals( 0, IDoc.compareVersions( "3", "3.0.0" ) );
		assertThrows( NumberFormatException.class, () -> IDoc.compareVersions( "1.x", "1.0" ) );
		String version = IDoc.getVersion();
		// The version text must contain a space, or substring(0, -1) throws; the part before it
		// must be at least 1.0.5.
		assertTrue( IDoc.compareVersions( version.substring( 0, version.indexOf( ' ' ) ), "1.0.5" ) >= 0 );
	}

	@Test
	void repositoryFindsCachedMetadataAndAsksItsNextRepository()
	{
		// Builds the tree root → item → text; each segment carries a type (Z1…) and a definition
		// name (Z2…), both usable for lookup.
		IDoc.SegmentMetaData root = new IDoc.SegmentMetaData( "ZORDER01", null, "700", null, "ROOT", "ROOT", 1, "Root", null );
		IDoc.SegmentMetaData item = new IDoc.SegmentMetaData( "ZORDER01", null, "700", null, "Z1ITEM", "Z2ITEM000", 2, "Item",
															  false, 1, 9, false, null );
		IDoc.SegmentMetaData text = new IDoc.SegmentMetaData( "ZORDER01", null, "700", null, "Z1TEXT", "Z2TEXT000", 3, "Text",
															  false, 1, 2, false, null );
		root.addChild( item );
		item.addChild( text );
		IDoc.BasicRepository repository = new IDoc.BasicRepository( "EXAMPLE" );
		// Caching the root caches the whole tree, so the item below it is found by its definition
		// name.
		repository.addSegmentMetaDataTreeToCache( root );
		assertSame( item, repository.getSegmentMetaData( "ZORDER01", null, "700", null, "Z2ITEM000", null ) );
		// a data record names a segment by its definition or by its type
		assertSame( text, item.getChildMatchingDefinition( "Z2TEXT000" ) );
		assertSame( text, item.getChildMatchingDefinition( "Z1TEXT" ) );

		IDoc.BasicRepository front = new IDoc.BasicRepository( "FRONT" );
		front.m_nextRepository = repository;
		// FRONT has nothing cached, so the lookup is passed on to its next repository and returns
		// the very same object.
		assertSame( item, front.getSegmentMetaData( "ZORDER01", null, "700", null, "Z2ITEM000", null ) );
		// a circular chain ends
		repository.m_nextRepository = front;
		// ZORDER02 is in neither cache; both repositories are asked and the call still returns
		// null.
		assertNull( front.getRootSegmentMetaData( "ZORDER02", null, "700", null ) );

		assertNotNull( repository.removeRootSegmentMetaDataTreeFromCache( "ZORDER01", null, "700", null ) );
		// Removing the root removes the whole tree: even the deepest segment, text, is no longer
		// found through either repository.
		assertNull( front.getSegmentMetaData( "ZORDER01", null, "700", null, "Z2TEXT000", null ) );
	}
}
