/*
 * Base of the stored entities: holds a database-generated local row id, the server's id (read from
 * JSON "id") and the owning account id, with a copy constructor and parcel read and write that
 * subclasses build on.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class AbstractStorableEntity implements Serializable {

    /**
     * Assigned by the database on insert and separate from the server's id.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long localId;

    @SerializedName("id")
    @DatabaseField(columnName = "remote_id")
    private Long remoteId;

    @DatabaseField(columnName = "account_id")
    private Long accountId;

    protected AbstractStorableEntity() {
    }

    /**
     * Copies all three ids from the other entity.
     */
    protected AbstractStorableEntity(AbstractStorableEntity other) {
        localId = other.localId;
        remoteId = other.remoteId;
        accountId = other.accountId;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * Must read in the same order writeToParcel writes (local, remote, account); writeValue and
     * readValue keep a null id as null.
     */
    protected void readFromParcel(Parcel in) {
        localId = (Long) in.readValue(null);
        remoteId = (Long) in.readValue(null);
        accountId = (Long) in.readValue(null);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(localId);
        dest.writeValue(remoteId);
        dest.writeValue(accountId);
    }
}
