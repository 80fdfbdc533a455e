/*
 * Holds one translation entry with a slot and a last-used time. Each constructor fills only one
 * kind of content: either a key and name, a Challenge, or a ChallengeLevel. Fields no constructor
 * sets stay null or 0, so callers must check which getter carries data.
 */
package app.core;

public class TranslationRecord {
    private Challenge urlInfo;
    private ChallengeLevel attributeInfo;
    private String name;

    /**
     * Every constructor overwrites this, so the -1 default only matters if a constructor is added
     * that leaves it out.
     */
    private int slot = -1;

    private long lastUsed;
    private long key;

    public TranslationRecord(long key, String name, int slot, long lastUsed) {
        this.key = key;
        this.name = name;
        this.slot = slot;
        this.lastUsed = lastUsed;
    }

    public TranslationRecord(Challenge urlInfo, int slot, long lastUsed) {
        this.urlInfo = urlInfo;
        this.slot = slot;
        this.lastUsed = lastUsed;
    }

    public TranslationRecord(ChallengeLevel attributeInfo, int slot, long lastUsed) {
        this.attributeInfo = attributeInfo;
        this.slot = slot;
        this.lastUsed = lastUsed;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public Challenge getUrlInfo() {
        return urlInfo;
    }

    public String getName() {
        return name;
    }

    public ChallengeLevel getAttributeInfo() {
        return attributeInfo;
    }

    public int getSlot() {
        return slot;
    }

    public long getKey() {
        return key;
    }
}
