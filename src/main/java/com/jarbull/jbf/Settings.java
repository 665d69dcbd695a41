/*
 * Keeps string settings in a Hashtable, seeded with vibration and sound set to on and then
 * overwritten by the pairs held in the first record of the "settings" record store. Each put
 * writes every pair back to that one record: an int count, then each key and value as UTF strings.
 * This is the same layout the constructor reads back. Reads come from memory only, so a put value
 * is seen at once, even when saving it fails and only a stack trace is printed.
 */
package com.jarbull.jbf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Named settings, kept in one record of the record store so that they last between runs.
 */
public final class Settings {
    private static final String STORE_NAME = "settings";
    private final Hashtable values = new Hashtable();

    /**
     * The defaults go in first, so a stored value for the same key replaces them, and an empty
     * store leaves them as they are.
     */
    Settings() {
        this.values.put("M2-vibration", "on");
        this.values.put("M2-sound", "on");

        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));

                // Reads as many pairs as the stored count gives; an error part way through is
                // printed, and the pairs read before it stay.
                for (int count = in.readInt(); count > 0; --count) {
                    this.values.put(in.readUTF(), in.readUTF());
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a setting that was never put.
     */
    public final String get(String key) {
        return (String)this.values.get(key);
    }

    public final synchronized void put(String key, String value) {
        this.values.put(key, value);

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count goes first so that the constructor knows how many key and value pairs
            // follow.
            out.writeInt(this.values.size());

            for (Enumeration keys = this.values.keys(); keys.hasMoreElements(); ) {
                String name = (String)keys.nextElement();
                out.writeUTF(name);
                out.writeUTF((String)this.values.get(name));
            }

            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The first save adds the record, which in a new store gets id 1; every later save
            // overwrites record 1, the one the constructor reads.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
