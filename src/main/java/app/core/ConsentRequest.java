package app.core;

/**
 * A user's decision on a legal document, sent to the document consent service.
 */
public class ConsentRequest {
    private boolean accepted;
    private String userId;
    private String documentId;

    public boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
