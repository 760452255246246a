package com.sap.mw.idoc.jco;

import com.sap.mw.idoc.IDoc;
import com.sap.mw.idoc.util.Int;
import com.sap.mw.jco.util.SAPByteToCharConverter;
import com.sap.mw.jco.util.SAPCharToByteConverter;
import com.sap.mw.jco.util.SAPConverters;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class JCoIDoc extends IDoc {

    public static class JCoSegment extends JCoRecord implements IDoc.Segment, Cloneable {
      protected IDoc.Document m_document = null;
      protected JCoSegment m_parent = null;
      protected IDoc.SegmentMetaData m_segmentMetaData = null;
      protected IDoc.SegmentList m_childs = new IDoc.SegmentList(5);
      protected Hashtable m_childSegmentTypeCounters = new Hashtable(5);

      /**
       * Each field is decoded from its own byte range, given by getOffset and getInternalLength.
       * p_sData must cover the last field's range.
       */
      protected JCoSegment(IDoc.Document p_document, IDoc.SegmentMetaData p_segmentMetaData, boolean p_checkFieldValuesOnSet, byte[] p_sData, String p_sDataCharset) {
        super(8, p_segmentMetaData.getRecordMetaData());
        this.m_document = p_document;
        this.m_segmentMetaData = p_segmentMetaData;
        super.m_checkFieldValuesOnSet = p_checkFieldValuesOnSet;
        String value = null;
        int numFields = this.getNumFields();
        // A charset equal to getDefaultCharset() skips straight to the plain String decoding at
        // the end.
        if(p_sDataCharset != null && !p_sDataCharset.equals(getDefaultCharset())) {
          SAPByteToCharConverter converter = SAPConverters.getSAPByteToCharConverter(p_sDataCharset);
          if(converter != null) {
            char[] buffer = null;
            for(int index = 0;index < numFields;++index) {
              // The converter takes an inclusive end index, hence the - 1. A field at offset 10
              // with length 4 reads bytes 10 to 13.
              buffer = converter.convert(p_sData, this.getOffset(index), (this.getOffset(index) + this.getInternalLength(index)) - 1);
              super.setValue(new String(buffer), index);
            }
            return;
          } else {
            try {
              for(int index = 0;index < numFields;++index) {
                // An unsupported charset fails on the first field, before any value is set. The
                // decoding below then fills every field.
                value = new String(p_sData, this.getOffset(index), this.getInternalLength(index), p_sDataCharset);
                super.setValue(value, index);
              }
              return;
            } catch(UnsupportedEncodingException uee) {
              //use default charset
            }
          }
        }
        // This decodes with the platform default charset. It is also reached for a null or
        // unsupported p_sDataCharset.
        for(int index = 0;index < numFields;++index) {
          value = new String(p_sData, this.getOffset(index), this.getInternalLength(index));
          super.setValue(value, index);
        }
      }

      protected JCoSegment(IDoc.Document p_document, IDoc.SegmentMetaData p_segmentMetaData, boolean p_checkFieldValuesOnSet, String p_sData) {
        super(8, p_segmentMetaData.getRecordMetaData());
        this.m_document = p_document;
        this.m_segmentMetaData = p_segmentMetaData;
        super.m_checkFieldValuesOnSet = p_checkFieldValuesOnSet;
        char[] dataBuffer = this.getDataBuffer();
        // The string is copied as-is into the record buffer. A longer one is cut at the buffer
        // length, and a shorter one is padded with spaces: 5 chars into a 10-char buffer leave 5
        // trailing spaces.
        int len = Math.min(p_sData.length(), dataBuffer.length);
        p_sData.getChars(0, len, dataBuffer, 0);
        for(int index = len;index < dataBuffer.length;++index) {
          dataBuffer[index] = ' ';
        }
      }

      public IDoc.Segment addChild(String p_segmentType) {
        return this.addChild(p_segmentType, true);
      }

      /**
       * Same-type children are kept together. p_addLast puts the new child after the last segment
       * of that type, or before the first one.
       */
      public IDoc.Segment addChild(String p_segmentType, boolean p_addLast) {
        if(p_segmentType == null) {
          throw new NullPointerException("segmentType == null");
        } else if(p_segmentType.length() == 0) {
          throw new IDoc.Exception(3, "Segment type \"\" is not a valid child segment type.");
        } else {
          JCoSegment child = null;
          IDoc.SegmentMetaData childMetaData = null;
          IDoc.Segment sibling = null;
          if(p_addLast) {
            sibling = this.getLastChild(p_segmentType);
          } else {
            sibling = this.getFirstChild(p_segmentType);
          }
          if(sibling != null) {
            childMetaData = sibling.getSegmentMetaData();
            if(childMetaData == null) {
              throw new IDoc.Exception(2, "The meta data of the adjectant sibling segment is unavailable.");
            }
          } else {
            IDoc.SegmentMetaData myMetaData = this.getSegmentMetaData();
            if(myMetaData == null) {
              throw new IDoc.Exception(2, "The meta data of this segment is unavailable.");
            }
            // With no same-type child, the new child goes after the last child of the nearest
            // preceding type in the metadata child list, so children stay in metadata order. If no
            // such child exists, the new child becomes the first child.
            childMetaData = myMetaData.getChildByType(p_segmentType);
            // look for the last existing child of a preceding segment type
            for(int index = myMetaData.indexOfChild(childMetaData);sibling == null && index > 0;) {
              --index;
              sibling = this.getLastChild(myMetaData.getChild(index).getType());
            }
            if(sibling != null) {
              p_addLast = true;
            } else {
              p_addLast = false;
            }
          }
          if(childMetaData != null) {
            child = new JCoSegment(this.m_document, childMetaData, super.m_checkFieldValuesOnSet);
            if(sibling != null) {
              if(p_addLast) {
                this.m_childs.addAfter(sibling, child);
              } else {
                this.m_childs.addBefore(sibling, child);
              }
            } else if(p_addLast) {
              this.m_childs.add(child);
            } else {
              this.m_childs.add(0, child);
            }
            child.m_parent = this;
            // The per-type count starts at 1 on the first child of a type. Every insert path
            // updates it the same way.
            Int counter = (Int)this.m_childSegmentTypeCounters.get(p_segmentType);
            if(counter != null) {
              counter.increment();
            } else {
              this.m_childSegmentTypeCounters.put(p_segmentType, new Int(1));
            }
            return child;
          } else {
            throw new IDoc.Exception(3, "Segment type \"" + p_segmentType + "\" is not a valid child segment type.");
          }
        }
      }

      /**
       * This appends at the end with no metadata ordering or type check, and sets the child's
       * document to this segment's document.
       */
      protected void addChild(JCoSegment p_child) {
        this.m_childs.add(p_child);
        p_child.m_parent = this;
        p_child.m_document = this.m_document;
        String childSegmentType = p_child.getType();
        Int counter = (Int)this.m_childSegmentTypeCounters.get(childSegmentType);
        if(counter != null) {
          counter.increment();
        } else {
          this.m_childSegmentTypeCounters.put(childSegmentType, new Int(1));
        }
      }

      public IDoc.Segment addSibling() {
        return this.addSibling(true);
      }

      /**
       * The sibling is placed after the last, or before the first, segment of this type under the
       * parent, not directly next to this segment.
       */
      public IDoc.Segment addSibling(boolean p_addAfter) {
        if(this.m_parent == null) {
          throw new IDoc.Exception(4, "A root segment is not allowed to have sibling segments.");
        } else {
          IDoc.SegmentMetaData myMetaData = this.getSegmentMetaData();
          if(myMetaData == null) {
            throw new IDoc.Exception(2, "The meta data of this segment is unavailable.");
          } else {
            String mySegmentType = myMetaData.getType();
            JCoSegment sibling = new JCoSegment(this.m_document, myMetaData, super.m_checkFieldValuesOnSet);
            if(p_addAfter) {
              IDoc.Segment predecessor = this.m_parent.getLastChild(mySegmentType);
              this.m_parent.m_childs.addAfter(predecessor, sibling);
            } else {
              IDoc.Segment successor = this.m_parent.getFirstChild(mySegmentType);
              this.m_parent.m_childs.addBefore(successor, sibling);
            }
            sibling.m_parent = this.m_parent;
            Int counter = (Int)this.m_parent.m_childSegmentTypeCounters.get(mySegmentType);
            if(counter != null) {
              counter.increment();
            } else {
              this.m_parent.m_childSegmentTypeCounters.put(mySegmentType, new Int(1));
            }
            return sibling;
          }
        }
      }

      public IDoc.Segment addSibling(String p_segmentType) {
        if(this.m_parent == null) {
          throw new IDoc.Exception(4, "A root segment is not allowed to have sibling segments.");
        } else if(p_segmentType == null) {
          throw new NullPointerException("segmentType == null");
        } else if(p_segmentType.length() == 0) {
          throw new IDoc.Exception(3, "Segment type \"\" is not a valid sibling segment type.");
        } else {
          if(p_segmentType.equals(this.getType())) {
            return this.addSibling(true);
          } else {
            // A different type is placed by the parent's addChild after that type's last segment,
            // or by metadata order, not relative to this segment.
            return this.m_parent.addChild(p_segmentType, true);
          }
        }
      }

      public IDoc.Segment addSibling(String p_segmentType, boolean p_addAfter) {
        if(this.m_parent == null) {
          throw new IDoc.Exception(4, "A root segment is not allowed to have sibling segments.");
        } else if(p_segmentType == null) {
          throw new NullPointerException("segmentType == null");
        } else if(p_segmentType.length() == 0) {
          throw new IDoc.Exception(3, "Segment type \"\" is not a valid sibling segment type.");
        } else {
          if(p_segmentType.equals(this.getType())) {
            return this.addSibling(p_addAfter);
          } else {
            return this.m_parent.addChild(p_segmentType, p_addAfter);
          }
        }
      }

      /**
       * Each run of children sharing one metadata object is checked once, comparing metadata by
       * identity. A type with no child at all is not seen here; checkMandatoryChildSegments covers
       * that case.
       */
      public void checkChildSegmentsOccurrenceLimits() {
        if(this.m_childs.size() == 0) {
          return;
        }
        IDoc.SegmentMetaData segmentMetaData = null;
        IDoc.SegmentMetaData lastSegmentMetaData = null;
        String segmentType = null;
        int numSegments = 0;
        IDoc.Segment[] childs = m_childs.toArray();
        for(int i = 0;i < childs.length;++i) {
          segmentMetaData = childs[i].getSegmentMetaData();
          if(segmentMetaData != lastSegmentMetaData) {
            segmentType = segmentMetaData.getType();
            numSegments = this.getNumChildren(segmentType);
            if(numSegments < segmentMetaData.getMinOccurrence()) {
              throw new IDoc.SyntaxException(childs[i], "Minimum number of segments not reached: " + segmentType);
            } else if(numSegments > segmentMetaData.getMaxOccurrence()) {
              throw new IDoc.SyntaxException(childs[i], "Maximum number of segments exceeded: " + segmentType);
            } else {
              lastSegmentMetaData = segmentMetaData;
            }
          }
        }
      }

      public void checkMandatoryChildSegments() {
        IDoc.SegmentMetaData mySegmentMetaData = this.getSegmentMetaData();
        if(mySegmentMetaData == null) {
          throw new IDoc.Exception(2, "Meta data for this segment is unavailable.");
        }
        if(mySegmentMetaData.getNumChildren() == 0) {
          return;
        } else {
          String segmentType = null;
          IDoc.SegmentMetaData[] childs = mySegmentMetaData.getChildren();
          for(int i = 0;i < childs.length;++i) {
            if(childs[i].isMandatory()) {
              segmentType = childs[i].getType();
              if(this.getNumChildren(segmentType) == 0) {
                throw new IDoc.SyntaxException(this, "Missing mandatory segment: " + segmentType);
              }
            }
          }
        }
      }

      public void checkSyntax() {
        // 524 is 0x200 | 8 | 4: field values, mandatory children and occurrence limits, applied to
        // the whole subtree.
        this.checkSyntax(524);
      }

      public void checkSyntax(int p_checkSyntaxOptions) {
        if((p_checkSyntaxOptions & 0x200) != 0) {
          this.checkFieldValues();
        }
        if((p_checkSyntaxOptions & 4) != 0) {
          this.checkMandatoryChildSegments();
        }
        if((p_checkSyntaxOptions & 8) != 0) {
          this.checkChildSegmentsOccurrenceLimits();
        }
        // unless bit 0x10000 is set, the child segments are checked as well
        if(((p_checkSyntaxOptions & 0x10000) == 0)) {
          for(int i = 0, numChilds = m_childs.size();i < numChilds;++i) {
            m_childs.get(i).checkSyntax(p_checkSyntaxOptions);
          }
        }
      }

      /**
       * This copies the record buffer to p_offset, clipped to the array end and padded with spaces
       * up to p_remainingLen. For example, a 6-char buffer with p_remainingLen 10 writes 6 chars
       * and then 4 spaces. Arguments outside the checked range write nothing.
       */
      protected void copyDataToCharArray(char[] p_destinationArray, int p_offset, int p_remainingLen) {
        if(p_destinationArray != null && p_offset >= 0
           && p_offset <= p_destinationArray.length
           && p_remainingLen > 0)
        {
          if(p_offset + p_remainingLen > p_destinationArray.length)
          {
            p_remainingLen = p_destinationArray.length - p_offset;
          }
          int destEndIndex = p_offset + p_remainingLen;
          char[] dataBuffer = this.getDataBuffer();
          int numChars = dataBuffer.length;
          if(numChars > p_remainingLen)
          {
            numChars = p_remainingLen;
          }
          System.arraycopy(dataBuffer, 0, p_destinationArray, p_offset, numChars);
          p_offset += numChars;
          while(p_offset < destEndIndex)
          {
            p_destinationArray[p_offset++] = ' ';
          }
        }
      }

      // Each char of the destination array holds two encoded bytes, the first one in its high half.
      protected void copyDataToByteArray(char[] p_destinationArray, int p_offset, int p_remainingLen, String p_charset)
      {
        if(p_destinationArray != null && p_offset >= 0 && p_offset <= p_destinationArray.length && p_remainingLen > 0)
        {
          // destEndIndex acts as the last char index written, inclusive. It is clamped to the
          // final char of the destination.
          int destEndIndex = p_offset + p_remainingLen;
          if(destEndIndex >= p_destinationArray.length)
          {
            destEndIndex = p_destinationArray.length - 1;
          }
          SAPCharToByteConverter converter = null;
          String field = null;
          byte[] spaces = null;
          byte[] value = null;
          int metaLength = 0;
          int metaOffset = 0;
          int offset = 0;
          int destBytes = 0;
          int numBytes = 0;
          int b = 0;
          int v = 0;
          int s = 0;
          if(p_charset != null)
          {
            converter = SAPConverters.getSAPCharToByteConverter(p_charset);
            if(converter != null)
            {
              // The padding is encoded once in the target charset, so every charset pads with its
              // own encoding of a space.
              spaces = converter.convert(SPACE_CHARARRAY);
            }
            else if(p_charset.equals(getNoConversionCharset()))
            {
              // The no-conversion charset falls through to the platform default encoding.
              p_charset = null;
            }
            else
            {
              try
              {
                // Encoding the padding also probes the charset. An unsupported name drops to the
                // platform default, so any later getBytes(p_charset) uses a charset that has
                // already encoded once.
                spaces = "                                ".getBytes(p_charset);
              }
              catch(UnsupportedEncodingException uee)
              {
                p_charset = null;
              }
            }
          }
          if(spaces == null)
            spaces = "                                ".getBytes();
          try
          {
            int numFields = this.getNumFields();
            for(int i = 0; i < numFields; ++i)
            {
              field = this.getString(i);
              metaLength = this.getInternalLength(i);
              metaOffset = this.getOffset(i);
              // b is the parity of the field's byte offset. For a metaOffset of 7, the field
              // starts in the low half of char p_offset + 3.
              offset = p_offset + (metaOffset >> 1);
              b = metaOffset & 1;
              if((i + 1) < numFields)
              {
                // A field may fill the gap up to the next field's offset. When that gap reaches
                // past destEndIndex, it is cut to the bytes left, and i = numFields ends the loop
                // after this field.
                destBytes = this.getOffset(i + 1) - metaOffset;
                if(destBytes >= ((((destEndIndex - offset) + 1) << 1) - b))
                {
                  // Example: offset 10, destEndIndex 19 and b 1 leave (19 - 10 + 1) * 2 - 1 = 19
                  // bytes.
                  destBytes = (((destEndIndex - offset) + 1) << 1) - b;
                  i = numFields;
                }
              }
              else
              {
                // The last field runs up to destEndIndex, so its padding fills the rest of the
                // destination range.
                destBytes = (((destEndIndex - offset) + 1) << 1) - b;
              }
              if(field != null)
              {
                if(converter != null)
                {
                  value = converter.convert(field.toCharArray());
                }
                else if(p_charset != null)
                {
                  value = field.getBytes(p_charset);
                }
                else
                {
                  value = field.getBytes();
                }
                numBytes = value.length;
                // The encoded value is cut to both the field length and the room left. A character
                // encoded in several bytes may be split at the cut.
                if(metaLength > destBytes)
                {
                  metaLength = destBytes;
                }
                if(numBytes > metaLength)
                {
                  numBytes = metaLength;
                }
                for(v = 0; v < numBytes; ++v)
                {
                  // Bytes are ORed into the chars, so each char half written here must be zero
                  // beforehand. The shift (~b & 1) << 3 is 8 for even b, which fills the high
                  // half, and 0 for odd b, which fills the low half.
                  p_destinationArray[offset + (b >> 1)] |= (char)((value[v] & 0xFF) << ((~b & 1) << 3));
                  ++b;
                }
              }
              else
              {
                v = 0;
              }
              // v continues from the value bytes, so padding covers the rest of destBytes,
              // including any gap before the next field. The space block is repeated as often as
              // needed.
              while(v < destBytes)
              {
                for(s = 0; v < destBytes && s < spaces.length; ++s, ++v)
                {
                  p_destinationArray[offset + (b >> 1)] |= (char)((spaces[s] & 0xFF) << ((~b & 1) << 3));
                  ++b;
                }
              }
            }
          }
          catch(UnsupportedEncodingException uee)
          {
            // This is reached only if a charset that already encoded the padding fails on a field
            // value. It is reported as InternalError.
            uee.printStackTrace();
            throw new InternalError();
          }
        }
      }

      public void disableFieldValueChecking() {
        this.disableFieldValueChecking(true);
      }

      /**
       * With p_applyToChildren, the flag is set on the whole subtree.
       */
      public void disableFieldValueChecking(boolean p_applyToChildren) {
        super.m_checkFieldValuesOnSet = false;
        if(!p_applyToChildren) {
          return;
        }
        int numChildren = this.m_childs.size();
        for(int i = 0;i < numChildren;++i) {
          this.m_childs.get(i).disableFieldValueChecking(true);
        }
      }

      public void enableFieldValueChecking() {
        this.enableFieldValueChecking(true);
      }

      public void enableFieldValueChecking(boolean p_applyToChildren) {
        super.m_checkFieldValuesOnSet = true;
        if(!p_applyToChildren) {
          return;
        }
        int numChildren = this.m_childs.size();
        for(int i = 0;i < numChildren;++i) {
          this.m_childs.get(i).enableFieldValueChecking(true);
        }
      }

      /**
       * Equality comes from the record comparison in super.equals plus the type check. Parent,
       * children and document are not compared.
       */
      @Override
      public boolean equals(Object p_object) {
        if(p_object == this) {
          return true;
        } else if(p_object == null) {
          return false;
        } else if(!super.equals(p_object)) {
          return false;
        } else if(!(p_object instanceof JCoSegment)) {
          return false;
        } else {
          return true;
        }
      }

      public IDoc.Segment getChild(int p_index) {
        return this.m_childs.get(p_index);
      }

      public IDoc.Segment[] getChildren() {
        return this.m_childs.toArray();
      }

      /**
       * This collects same-type children by walking getNextSibling(type) from the first one. It
       * returns an empty array for a null type or when there are no children.
       */
      public IDoc.Segment[] getChildren(String p_segmentType) {
        if(p_segmentType != null && !this.m_childs.isEmpty()) {
          IDoc.SegmentList childs = new IDoc.SegmentList(this.m_childs.size());
          IDoc.Segment segment = this.getFirstChild(p_segmentType);
          if(segment != null) {
            do {
              childs.add(segment);
              segment = segment.getNextSibling(p_segmentType);
            } while(segment != null);
          }
          return childs.toArray();
        }
        return new IDoc.Segment[0];
      }

      public IDoc.SegmentIterator getChildrenIterator() {
        return new IDoc.SegmentIterator(this, 5);
      }

      public IDoc.SegmentIterator getChildrenIterator(String p_segmentType) {
        return new IDoc.SegmentIterator(this, 5, p_segmentType);
      }

      public String getDefinition() {
        if(this.m_segmentMetaData == null) {
          return null;
        }
        return this.m_segmentMetaData.getDefinition();
      }

      public IDoc.SegmentIterator getDescendantsIterator() {
        return new IDoc.SegmentIterator(this, 6);
      }

      public String getDescription() {
        if(this.m_segmentMetaData == null) {
          return null;
        }
        return this.m_segmentMetaData.getDescription();
      }

      public IDoc.Document getDocument() {
        return this.m_document;
      }

      public IDoc.Segment getFirstChild() {
        return this.m_childs.first();
      }

      public IDoc.Segment getFirstChild(String p_segmentType) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.first();
          while(segment != null && !p_segmentType.equals(segment.getType())) {
            segment = this.m_childs.getNext(segment);
          }
          return segment;
        }
      }

      /**
       * A child matches only when its field at p_index equals p_value, so a null p_value never
       * matches.
       */
      public IDoc.Segment getFirstChild(String p_segmentType, int p_index, String p_value) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.first();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_index).equals(p_value))) {
            segment = this.m_childs.getNext(segment);
          }
          return segment;
        }
      }

      public IDoc.Segment getFirstChild(String p_segmentType, String p_field, String p_value) {
        if(p_segmentType == null || p_field == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.first();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_field).equals(p_value))) {
            segment = this.m_childs.getNext(segment);
          }
          return segment;
        }
      }

      /**
       * Direct children are searched first. Otherwise each child's subtree is searched, and the
       * shallowest hit wins, with the earlier child keeping ties.
       */
      public IDoc.Segment getFirstDescendant(String p_segmentType) {
        if(this.m_childs.isEmpty() || p_segmentType == null) {
          return null;
        } else {
          IDoc.Segment segment = this.getFirstChild(p_segmentType);
          if(segment == null) {
            IDoc.Segment descendant = null;
            IDoc.Segment child = this.m_childs.first();
            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;
            while(child != null) {
              descendant = child.getFirstDescendant(p_segmentType);
              if(descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
                segment = descendant;
                segmentLevel = segment.getHierarchyLevel();
                // A hit one level below the children cannot be beaten, so the search stops there.
                if((segmentLevel - 1) <= childLevel) {
                  return segment;
                }
              }
              child = this.m_childs.getNext(child);
            }
            return segment;
          } else {
            return segment;
          }
        }
      }

      public IDoc.Segment getFirstDescendant(String p_segmentType, int p_index, String p_value) {
        if(this.m_childs.isEmpty() || p_segmentType == null) {
          return null;
        } else {
          IDoc.Segment segment = this.getFirstChild(p_segmentType, p_index, p_value);
          if(segment == null) {
            IDoc.Segment descendant = null;
            IDoc.Segment child = this.m_childs.first();
            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;
            while(child != null) {
              descendant = child.getFirstDescendant(p_segmentType, p_index, p_value);
              if(descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
                segment = descendant;
                segmentLevel = segment.getHierarchyLevel();
                if((segmentLevel - 1) <= childLevel) {
                  return segment;
                }
              }
              child = this.m_childs.getNext(child);
            }
            return segment;
          } else {
            return segment;
          }
        }
      }

      public IDoc.Segment getFirstDescendant(String p_segmentType, String p_field, String p_value) {
        if(this.m_childs.isEmpty() || p_segmentType == null || p_field == null) {
          return null;
        } else {
          IDoc.Segment segment = this.getFirstChild(p_segmentType, p_field, p_value);
          if(segment == null) {
            IDoc.Segment descendant = null;
            IDoc.Segment child = this.m_childs.first();
            int childLevel = child.getHierarchyLevel();
            int segmentLevel = Integer.MAX_VALUE;
            while(child != null) {
              descendant = child.getFirstDescendant(p_segmentType, p_field, p_value);
              if(descendant != null && descendant.getHierarchyLevel() < segmentLevel) {
                segment = descendant;
                segmentLevel = segment.getHierarchyLevel();
                if((segmentLevel - 1) <= childLevel) {
                  return segment;
                }
              }
              child = this.m_childs.getNext(child);
            }
            return segment;
          } else {
            return segment;
          }
        }
      }

      /**
       * -1 marks a segment without metadata.
       */
      public int getHierarchyLevel() {
        if(this.m_segmentMetaData == null) {
          return -1;
        }
        return this.m_segmentMetaData.getHierarchyLevel();
      }

      public IDoc.Segment getLastChild() {
        return this.m_childs.last();
      }

      public IDoc.Segment getLastChild(String p_segmentType) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.last();
          while(segment != null && !p_segmentType.equals(segment.getType())) {
            segment = this.m_childs.getPrevious(segment);
          }
          return segment;
        }
      }

      public IDoc.Segment getLastChild(String p_segmentType, int p_index, String p_value) {
        if(p_segmentType == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.last();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_index).equals(p_value))) {
            segment = this.m_childs.getPrevious(segment);
          }
          return segment;
        }
      }

      public IDoc.Segment getLastChild(String p_segmentType, String p_field, String p_value) {
        if(p_segmentType == null || p_field == null || this.getNumChildren(p_segmentType) == 0) {
          return null;
        } else {
          IDoc.Segment segment = this.m_childs.last();
          while(segment != null && (!p_segmentType.equals(segment.getType()) || !((IDoc.Record)segment).getString(p_field).equals(p_value))) {
            segment = this.m_childs.getPrevious(segment);
          }
          return segment;
        }
      }

      /**
       * This is a depth-first pre-order step. It returns the first child, otherwise the next
       * sibling of this segment or of the nearest ancestor that has one, and null after the last
       * segment.
       */
      public IDoc.Segment getNext() {
        IDoc.Segment segment = null;
        if(this.m_childs.isEmpty()) {
          JCoSegment parent = this;
          do {
            segment = parent.getNextSibling();
            parent = parent.m_parent;
          } while(segment == null && parent != null);
        } else {
          segment = this.m_childs.first();
        }
        return segment;
      }

    }

}
