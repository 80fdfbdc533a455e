/*
 * Declares the callbacks a transfer task reports to, each tagged with its task id: record batches,
 * flagged record batches, binary chunks and status codes. NO_OP returns true from every boolean
 * callback and ignores status. Its writeChunk still passes length to source.require, which is the
 * only call in it that can throw.
 */
package app.core;

import java.io.IOException;
import java.util.List;

public interface TransferListener {

	TransferListener NO_OP = new TransferListener() {

		@Override
		public void onStatus(int taskId, ErrorCode state) {
		}

		@Override
		public boolean onRecords(final int taskId, final List<PermissionRecord> permissionRecord) {
			return true;
		}

		@Override
		public boolean onRecordsFlagged(int taskId, List<PermissionRecord> permissionRecord,
                                        boolean capabilitiesChanged) {
			return true;
		}

		@Override
		public boolean writeChunk(int taskId, BinarySource source, int length, boolean complete) throws IOException {
			source.require(length);
			return true;
		}
	};

	boolean onRecords(int taskId, List<PermissionRecord> permissionRecord);

	boolean onRecordsFlagged(int taskId, List<PermissionRecord> permissionRecord,
                             boolean capabilitiesChanged);

	boolean writeChunk(int taskId, BinarySource source, int length, boolean complete) throws IOException;

	void onStatus(int taskId, ErrorCode state);
}
