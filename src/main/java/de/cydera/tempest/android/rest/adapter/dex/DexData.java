/*
 * Holds one data entry with its owner, target, timestamps and local flags, and derives two codes
 * from them. The full constructor starts an entry synchronized and locked. The other two
 * constructors start it unsynchronized and unlocked, with a random key and the current creation
 * time. editState turns the flags and isComplete into a DEX_DATA_STATE code, and addressingState
 * compares owner and target with two user names.
 */
package de.cydera.tempest.android.rest.adapter.dex;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class DexData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 86400000 ms per day times 365 gives 31536000000 ms; the L on 365 makes the product a long,
     * so it cannot overflow an int.
     */
    public final static Long DEFAULT_VAL_TIME = 86400000 * 365L;

    public static String VALUE_TAG_PUBLIC = "public";

    public final static int DEX_DATA_STATE_NEW_DATA = 0;
    public final static int DEX_DATA_STATE_READY_DATA = 1;
    public final static int DEX_DATA_STATE_SIGNED_DATA = 2;
    public final static int DEX_DATA_STATE_LOCKED = 3;
    public final static int DEX_DATA_STATE_DELETED = 4;

    public final static int DEX_DATA_ADRESSING_INSUFFICIENT = 0;
    public final static int DEX_DATA_ADRESSING_NONE = 1;
    public final static int DEX_DATA_ADRESSING_OUT = 2;
    public final static int DEX_DATA_ADRESSING_IN = 3;
    public final static int DEX_DATA_ADRESSING_PUBLISH_IN = 4;
    public final static int DEX_DATA_ADRESSING_PUBLISH_OUT = 5;

    String key;
    String name;
    String type;
    String tag;
    String owner;
    String target;
    DataUdo data;
    Boolean read;
    Long cts_ts;
    Long val_ts;
    /**
     * Every constructor sets these three non-null; editState unboxes isLocked, so a null passed to
     * setIsLocked makes editState throw.
     */
    Boolean isSynchronized;
    Boolean isLocked;
    Boolean isMarkedForDeletion;

    /**
     * The data string is wrapped in a new DataUdo; because the entry starts locked and unmarked,
     * editState gives LOCKED (3).
     */
    public DexData(String key, String name, String type, String tag, String owner, String target, String data, Boolean read, Long cts_ts, Long val_ts) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.tag = tag;
        this.owner = owner;
        this.target = target;
        this.data = new DataUdo(data);
        this.read = read;
        this.cts_ts = cts_ts;
        this.val_ts = val_ts;
        this.isSynchronized = true;
        this.isLocked = true;
        this.isMarkedForDeletion = false;
    }

    /**
     * Data and read stay null, so isComplete is false until data is set.
     */
    public DexData(String name, String type, String tag, String owner, String target, Long val_ts) {
        this.key = UUID.randomUUID().toString();
        this.cts_ts = new Date().getTime();
        this.name = name;
        this.type = type;
        this.tag = tag;
        this.owner = owner;
        this.target = target;
        this.val_ts = val_ts;
        this.isSynchronized = false;
        this.isLocked = false;
        this.isMarkedForDeletion = false;
    }

    /**
     * Key and cts_ts are generated as in the constructor above, and val_ts is set one
     * DEFAULT_VAL_TIME ahead; name, owner and data stay null.
     */
    public DexData() {
        this.key = UUID.randomUUID().toString();
        this.cts_ts = new Date().getTime();
        this.isSynchronized = false;
        this.isLocked = false;
        this.isMarkedForDeletion = false;
        this.val_ts = new Date().getTime() + DEFAULT_VAL_TIME;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getOwner() {
        return owner;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Delegates to the DataUdo, so data must be set; with null data this throws
     * NullPointerException.
     */
    public String getDataAsJSON() {
        return data.toJSON(0);
    }

    public DataUdo getData() {
        return data;
    }

    public Boolean getRead() {
        return read;
    }

    public Long getCts_ts() {
        return cts_ts;
    }

    public Long getVal_ts() {
        return val_ts;
    }

    public Boolean isSynchronized() {
        return isSynchronized;
    }

    public Boolean isLocked() {
        return isLocked;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setDataByJSON(String data) {
        this.data = new DataUdo(data);
    }

    public void setData(DataUdo data) {
        this.data = data;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setVal_ts(Long value) {
        this.val_ts = value;
    }

    public void setCts_ts(Long value) {
        this.cts_ts = value;
    }

    public void setIsSynchronized(Boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    /**
     * Prüft, ob alle obligatorischen Felder gesetzt sind (owner, cts_ts, key, name und data)
     * 
     * @return true, wenn die wichtigen daten gesetzt wurden
     */
    public boolean isComplete() {
        // Each null check comes before its equals call and && short-circuits, so null fields give
        // false, not an exception; type, tag, target and val_ts are not checked. A cts_ts of 0
        // makes the entry incomplete.
        boolean returnValue = (owner != null) &&
                (!owner.equals("")) &&
                (cts_ts != null) &&
                (cts_ts > 0) &&
                (key != null) &&
                (!key.equals("")) &&
                (name != null) &&
                (!name.equals("")) &&
                (data != null);

        return returnValue;
    }

    /**
     * Also clears isSynchronized; editState reports DELETED only while the entry is locked too.
     */
    public void markForDeletion() {
        this.isMarkedForDeletion = true;
        this.isSynchronized = false;
    }

    public void markUndeleted() {
        this.isMarkedForDeletion = false;
        this.isSynchronized = true;
    }

    public boolean isMarkedForDeletion() {
        return isMarkedForDeletion;
    }

    /**
     * Locking decides first, and only an unlocked entry is checked for completeness. A deletion
     * mark on an unlocked entry is ignored: unlocked, complete and marked gives READY_DATA (1).
     */
    public int editState() {
        if (isLocked()) {
            if (isMarkedForDeletion) {
                return DEX_DATA_STATE_DELETED;
            } else {
                return DEX_DATA_STATE_LOCKED;
            }
        } else {
            if (isComplete()) {
                return DEX_DATA_STATE_READY_DATA;
            } else {
                return DEX_DATA_STATE_NEW_DATA;
            }
        }
    }

    /**
     * Owner equal to currentUser gives NONE for a null or own target, PUBLISH_OUT for otherUser,
     * else OUT; owner equal to otherUser gives PUBLISH_IN whatever the target; any other owner
     * gives IN. Example: owner "a", target "b", users "a" and "b" yield 5.
     */
    public int addressingState(String currentUser, String otherUser) {
        if (owner == null) {
            return DEX_DATA_ADRESSING_INSUFFICIENT;
        } else if (owner.equals(currentUser)) {
            if ((target == null) || (target.equals(currentUser))) {
                return DEX_DATA_ADRESSING_NONE;
            } else if (target.equals(otherUser)) {
                return DEX_DATA_ADRESSING_PUBLISH_OUT;
            } else {
                return DEX_DATA_ADRESSING_OUT;
            }
        } else if (owner.equals(otherUser)) {
            return DEX_DATA_ADRESSING_PUBLISH_IN;
        } else {
            return DEX_DATA_ADRESSING_IN;
        }
    }
}
