/*
 * Keeps one queue list and, when run on its thread, inserts all of its entries through the PDU
 * DAO.
 */
package app.core;

import de.daldazo.pdu.persistence.PduDatabase;

import java.util.List;

final class QueueChangeRunnable implements Runnable {
  final List queue;

  QueueChangeRunnable(List queue) {
    super();
    this.queue = queue;
  }

  public final void run() {
    PduDatabase.Companion.getINSTANCE().getPduDao().insertAll(queue);
  }
}
