package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.Int;
import com.sap.mw.jco.IExtendedFieldMetaData;
import com.sap.mw.jco.JCO;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;

public class JCoIDoc extends IDoc
{
// ********************************************************************************
// *** N E S T E D   C L A S S E S ************************************************
// *******************************************************************************

 public static class JCoRecordMetaData extends JCO.MetaData implements RecordMetaData, Serializable
 {
  private static final long serialVersionUID = 1000L;
  protected JCoRecordMetaData(String segmentName) { super(segmentName); }
  
  public void addInfo(String name, int type, int length, int offset, int decimals, String sdefault, String description, int flags, Object tab_meta, IExtendedFieldMetaData extended)
  {
   super.addInfo(name, type, length, offset, decimals, sdefault, description, flags, tab_meta, extended);
   // the data buffer offset of the newly added field equals its field offset
   setDataBufferOffset(getNumFields() - 1, getOffset(getNumFields() - 1));
  }
  
  public FieldMetaData getFieldMetaData(int index) { return (FieldMetaData)getExtendedFieldMetaData(index); }
  
  public FieldMetaData getFieldMetaData(String name)
  {
   return (FieldMetaData)getExtendedFieldMetaData(name);
  }
  
  /**
   * A record's length is the table length of its metadata.
   */
  public int getLength() { return getTabLength(); }
  
  protected void setName(String segmentName) { super.setName(segmentName);  }
 } // class JCoRecordMetaData
 
 public static class JCoSegment extends JCoRecord implements Segment, Cloneable
 {
  protected Document m_document = null;
  protected JCoSegment m_parent = null;
  protected SegmentMetaData m_segmentMetaData = null;
  protected SegmentList m_childs = new SegmentList(5);
  protected Hashtable m_childSegmentTypeCounters = new Hashtable(5);

  public Segment getNext(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getNext();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getNext();
   }
   return segment;
  }

  /**
   * The type test comes first, so the field is read and compared only on segments of the requested
   * type before the cast to Record.
   */
  public Segment getNext(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getNext();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getNext();
   }
   return segment;
  }

  public Segment getNext(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getNext();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getNext();
   }
   return segment;
  }

  /**
   * Walks document order from the first child and stops with null as soon as a segment at this
   * segment's hierarchy level or higher appears, because that segment is past this subtree.
   * Without children, null is returned at once.
   */
  public Segment getNextDescendant(String segmentType)
  {
   if(segmentType == null || m_childs.isEmpty()) return null;
   Segment segment = m_childs.first();
   int myLevel = getHierarchyLevel();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getNext();
    if(segment != null && segment.getHierarchyLevel() <= myLevel) return null;
   }
   return segment;
  }

  public Segment getNextDescendant(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null || m_childs.isEmpty()) return null;
   Segment segment = m_childs.first();
   int myLevel = getHierarchyLevel();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getNext();
    if(segment != null && segment.getHierarchyLevel() <= myLevel) return null;
   }
   return segment;
  }

  public Segment getNextDescendant(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null || m_childs.isEmpty()) return null;
   Segment segment = m_childs.first();
   int myLevel = getHierarchyLevel();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getNext();
    if(segment != null && segment.getHierarchyLevel() <= myLevel) return null;
   }
   return segment;
  }

  /**
   * Siblings come from the parent's child list, so a root segment has none and gets null.
   */
  public Segment getNextSibling()
  {
   return (m_parent != null) ? m_parent.m_childs.getNext(this) : null;
  }

  public Segment getNextSibling(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getNextSibling();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getNextSibling();
   }
   return segment;
  }

  public Segment getNextSibling(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getNextSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getNextSibling();
   }
   return segment;
  }

  public Segment getNextSibling(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getNextSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getNextSibling();
   }
   return segment;
  }

  public int getNumChildren()
  {
   return m_childs.size();
  }

  /**
   * Answered from the per-type counters rather than by scanning children. A type never added, or a
   * null type, yields 0.
   */
  public int getNumChildren(String segmentType)
  {
   if(segmentType == null) return 0;
   Int counter = (Int)m_childSegmentTypeCounters.get(segmentType);
   if(counter != null) return counter.value();
   return 0;
  }

  /**
   * Counts children recursively, so the cost grows with the size of the whole subtree. For
   * example, 2 children with 3 children each gives 2 + 3 + 3 = 8.
   */
  public int getNumDescendants()
  {
   int numDescendants = m_childs.size();
   if(numDescendants > 0)
   {
    Segment[] childs = m_childs.toArray();
    for(int i = 0; i < childs.length; i++) numDescendants += childs[i].getNumDescendants();
   }
   return numDescendants;
  }

  /**
   * Sums this segment's per-type child count with each child's own count. A leaf returns 0 without
   * consulting the counters.
   */
  public int getNumDescendants(String segmentType)
  {
   int numDescendants = 0;
   if(m_childs.size() > 0)
   {
    numDescendants = getNumChildren(segmentType);
    Segment[] childs = m_childs.toArray();
    for(int i = 0; i < childs.length; i++) numDescendants += childs[i].getNumDescendants(segmentType);
   }
   return numDescendants;
  }

  public Segment getParent() {  return m_parent; }

  /**
   * Reverse document order: the step back from a segment is into its previous sibling's subtree,
   * ending at that subtree's last, deepest node. A first child steps back to its parent, and a
   * root returns null.
   */
  public Segment getPrevious()
  {
   Segment segment = getPreviousSibling();
   if(segment != null)
   {
    // the previous segment is the deepest last descendant of the previous sibling
    while(segment.getNumChildren() > 0) segment = segment.getLastChild();
   }
   else
   {
    segment = m_parent;
   }
   return segment;
  }

  public Segment getPrevious(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getPrevious();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getPrevious();
   }
   return segment;
  }

  public Segment getPrevious(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getPrevious();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getPrevious();
   }
   return segment;
  }

  public Segment getPrevious(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getPrevious();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getPrevious();
   }
   return segment;
  }

  public Segment getPreviousSibling()
  {
   return (m_parent != null) ? m_parent.m_childs.getPrevious(this) : null;
  }

  public Segment getPreviousSibling(String segmentType)
  {
   if(segmentType == null) return null;
   Segment segment = getPreviousSibling();
   while(segment != null && !segmentType.equals(segment.getType()))
   {
    segment = segment.getPreviousSibling();
   }
   return segment;
  }

  public Segment getPreviousSibling(String segmentType, int fieldIndex, String fieldValue)
  {
   if(segmentType == null) return null;
   Segment segment = getPreviousSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldIndex).equals(fieldValue)))
   {
    segment = segment.getPreviousSibling();
   }
   return segment;
  }

  public Segment getPreviousSibling(String segmentType, String fieldName, String fieldValue)
  {
   if(segmentType == null || fieldName == null) return null;
   Segment segment = getPreviousSibling();
   while(segment != null && (!segmentType.equals(segment.getType()) || !((Record)segment).getString(fieldName).equals(fieldValue)))
   {
    segment = segment.getPreviousSibling();
   }
   return segment;
  }

  /**
   * The result is cached only once it is found. A segment with no parent and no document, or the
   * document's own root, keeps null, and the lookup runs again on every call.
   */
  public SegmentMetaData getSegmentMetaData()
  {
   // resolved lazily through the parent's (or the root segment's) metadata
   if(m_segmentMetaData == null)
   {
    SegmentMetaData parentSegmentMetaData = null;
    if(m_parent != null)
    {
     parentSegmentMetaData = m_parent.getSegmentMetaData();
    }
    else if(m_document != null)
    {
     Segment rootSegment = m_document.getRootSegment();
     if(rootSegment != this) parentSegmentMetaData = rootSegment.getSegmentMetaData();
    }
    if(parentSegmentMetaData != null)
    {
     m_segmentMetaData = parentSegmentMetaData.getChildByDefinition(getName());
    }
   }
   return m_segmentMetaData;
  }

  /**
   * Reads the cached metadata directly rather than calling getSegmentMetaData(), so this returns
   * null until that lookup has succeeded once.
   */
  public String getType()
  {
   if(m_segmentMetaData == null) return null;
   return m_segmentMetaData.getType();
  }

  /**
   * Hashes by segment name only, so segments with equal names share a hash. An unnamed segment
   * hashes to 0.
   */
  public int hashCode()
  {
   String recName = getName();
   if(recName == null) return 0;
   return recName.hashCode();
  }

  public boolean isLeaf()
  {
   return m_childs.isEmpty();
  }

  public boolean isParent()
  {
   return !m_childs.isEmpty();
  }

  public boolean isRoot()
  {
   return (m_parent == null);
  }

  /**
   * Segment metadata, when resolved, is printed ahead of the record's own fields.
   */
  protected void printHTML(PrintWriter os)
  {
   if(m_segmentMetaData != null) JCoSegmentMetaData.printHTML(m_segmentMetaData, os);
   printHTML(os, (String)null, 0, JCO.MetaData.PRINT_HEADER_NAME | JCO.MetaData.PRINT_HEADER_TYPE | JCO.MetaData.PRINT_HEADER_LENGTH);
  }

  /**
   * A root cannot detach itself and returns false.
   */
  public boolean remove()
  {
   return (m_parent != null) ? m_parent.removeChild(this) : false;
  }

  /**
   * On removal, the child's type counter is decremented, and a JCoSegment child loses its parent
   * and, recursively, its document. Children of other Segment types are only dropped from the
   * list.
   */
  public boolean removeChild(Segment child)
  {
   if(child == null || m_childs == null) return false;
   boolean removed = m_childs.remove(child);
   if(removed)
   {
    Int counter = (Int)m_childSegmentTypeCounters.get(child.getType());
    if(counter != null) counter.decrement();
    if(child instanceof JCoSegment)
    {
     ((JCoSegment)child).m_parent = null;
     ((JCoSegment)child).removeFromDocument();
    }
   }
   return removed;
  }

  /**
   * Clears the document link through the whole subtree, so detached segments no longer resolve
   * metadata via the old document's root.
   */
  protected void removeFromDocument()
  {
   m_document = null;
   Segment[] childs = m_childs.toArray();
   for(int i = 0; i < childs.length; i++)
   {
    if(childs[i] instanceof JCoSegment) ((JCoSegment)childs[i]).removeFromDocument();
   }
  }

  public String toString()
  {
   StringBuffer strBuf = new StringBuffer(1000);
   strBuf.append("Name = "); strBuf.append(getName());
   strBuf.append("\nType = "); strBuf.append(getType());
   strBuf.append("\nHierarchy Level = "); strBuf.append(getHierarchyLevel());
   strBuf.append("\nDefinition = "); strBuf.append(getDefinition());
   strBuf.append("\nDescription = "); strBuf.append(getDescription());
   strBuf.append('\n');
   strBuf.append(super.toString());
   return strBuf.toString();
  }
 } // class JCoSegment

}
