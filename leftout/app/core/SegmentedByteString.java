/*
 * Builds a byte string from the first byteCount bytes of a Buffer2's segment chain without copying
 * them. The constructor records each segment's array, where its data starts and the running byte
 * total. getByte, size, rangeEquals, equals, hashCode, toByteArray and write use that directory to
 * map a logical position to a segment and an index inside its array. The text, hash, case and
 * substring methods first copy all bytes into a flat ByteString.
 */
package app.core;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  final transient byte[][] segments;
  /**
   * Holds two tables of segments.length entries each. The first half is the running end position
   * of each segment in this string, e.g. [3, 7] for segments of 3 and 4 bytes. The second half is
   * the start index of that segment's data inside its array.
   */
  final transient int[] offsets;

  SegmentedByteString(Buffer2 buffer, int byteCount) {
    super(null); // Defer creating the data array.
    ByteUtils.checkOffsetAndCount(buffer.size, 0L, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    // The loop stops once the running total reaches byteCount, so only segments covering the
    // prefix are counted; an empty segment would add nothing and is rejected.
    for (BufferSegment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment. This should not happen!
      }
      offset += (s.limit - s.pos);
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    segments = new byte[segmentCount][];
    offsets = new int[segmentCount * 2];
    BufferSegment s = buffer.head;
    int pos = 0;
    for (int i = 0; pos < byteCount; i++) {
      segments[i] = s.data;
      pos += (s.limit - s.pos);
      // The last segment may hold more bytes than the prefix needs, so its end is clamped; with
      // byteCount 5 and segments of 3 and 4 bytes the ends become [3, 5].
      if (pos > byteCount) {
        pos = byteCount; // never report more than byteCount
      }
      offsets[i] = pos;
      offsets[segments.length + i] = s.pos;
      // Each segment is flagged shared because its array is now referenced by this string as well.
      s.shared = true;
      s = s.next;
    }
  }

  private int segmentIndex(int pos) {
    // Searches the running ends for pos + 1. With ends [3, 7], pos 2 finds 3 at index 0, while pos
    // 3 misses and the insertion point 1 selects the second segment.
    int i = Arrays.binarySearch(offsets, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private ByteString asByteString() {
    return new ByteString(toByteArray());
  }

  @Override public String utf8() {
    return asByteString().utf8();
  }

  @Override public ByteString toAsciiLowercase() {
    return asByteString().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return asByteString().toAsciiUppercase();
  }

  @Override public ByteString md5() {
    return asByteString().md5();
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[offsets[segments.length - 1]];
    // Copies each segment's slice to the previous end in the result; the slice length is its end
    // minus the previous end.
    for (int s = 0, pos = 0, prevPos = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segPos = offsets[segmentCount + s];
      pos = offsets[s];
      System.arraycopy(segments[s], segPos, result, prevPos, pos - prevPos);
      prevPos = pos;
    }
    return result;
  }

  @Override public byte getByte(int pos) {
    ByteUtils.checkOffsetAndCount(offsets[segments.length - 1], pos, 1L);
    int s = segmentIndex(pos);
    // With ends [3, 7] and starts [10, 0], pos 5 falls in segment 1, whose data begins at logical
    // 3, so the byte is at index 5 - 3 + 0 = 2 of that array.
    int segPos = s == 0 ? 0 : offsets[s - 1];
    int segmentPos = offsets[segments.length + s];
    return segments[s][(pos - segPos) + segmentPos];
  }

  @Override public String base64() {
    return asByteString().base64();
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return asByteString().substring(beginIndex, endIndex);
  }

  @Override void write(Buffer2 buffer) {
    int pos = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segPos = offsets[segmentCount + s];
      int nextSegmentOffset = offsets[s];
      // Each new segment reuses the array, running from the recorded start for this segment's byte
      // count, so no bytes are copied.
      BufferSegment segment = new BufferSegment(segments[s], segPos, segPos + (nextSegmentOffset - pos));
      // An empty buffer gets the segment as a one-element circular list; otherwise it is pushed
      // after the tail, head.prev.
      if (buffer.head == null) {
        buffer.head = segment.prev = segment.next = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      pos = nextSegmentOffset;
    }
    buffer.size += pos;
  }

  @Override
  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) return false;

    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int pos = segment == 0 ? 0 : offsets[segment - 1];
      int segmentOffset = offsets[segment] - pos + pos;
      // Compares at most the bytes left in the current segment, then moves on to the next segment
      // until byteCount is used up.
      int segmentLimit = Math.min(byteCount, segmentOffset - offset);
      int segmentPos = offset - pos + offsets[segments.length + segment];
      if (!other.rangeEquals(otherOffset, segments[segment], segmentPos, segmentLimit)) {
        return false;
      }
      offset += segmentLimit;
      otherOffset += segmentLimit;
      byteCount -= segmentLimit;
      segment++;
    }
    return true;
  }

  @Override
  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    int prevSegment = segmentIndex(offset);
    while (byteCount > 0) {
      int pos = prevSegment == 0 ? 0 : offsets[prevSegment - 1];
      int segmentSize = offsets[prevSegment] - pos;

      // Takes the lesser of the bytes still wanted and the bytes left in this segment past offset.
      int segmentOffset = Math.min(byteCount, pos + segmentSize - offset);
      int segmentPos = offset - pos + offsets[segments.length + prevSegment];
      if (!ByteUtils.rangeEquals(segments[prevSegment], segmentPos,
          other, otherOffset, segmentOffset)) {
        return false;
      }
      offset += segmentOffset;
      otherOffset += segmentOffset;
      byteCount -= segmentOffset;

      prevSegment++;
    }
    return true;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      if (that.size() == size() && rangeEquals(0, that, 0, size())) {
        return true;
      }
    }
    return false;
  }

  @Override public int hashCode() {
    int result = hash;
    // A nonzero cached hash is reused; otherwise it is built as 31 * result + byte over all bytes
    // in order.
    if (result != 0) return result;

    result = 1;
    for (int s = 0, pos = 0, spanCount = segments.length; s < spanCount; s++) {
      byte[] segment = segments[s];
      int segStart = offsets[spanCount + s];
      int segLimit = offsets[s];
      int segLen = segLimit - pos;
      pos = segLimit;
      for (int i = segStart; i < segStart + segLen; i++) {
        result = 31 * result + segment[i];
      }
    }

    hash = result;
    return result;
  }

  @Override public int size() {
    return offsets[segments.length - 1];
  }

  @Override public String hex() {
    return asByteString().hex();
  }

  @Override public String toString() {
    return asByteString().toString();
  }
}
