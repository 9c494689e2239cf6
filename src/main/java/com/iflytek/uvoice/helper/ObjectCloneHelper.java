/*
 * Copies a Serializable object by writing it to an in-memory byte array and reading it straight
 * back, returning a plain Object that the caller must cast.
 */
package com.iflytek.uvoice.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 经序列化复制对象，副本与原对象不共享任何可变成员
 */
public class ObjectCloneHelper {

    /** 无法复制时为null */
    public static Object deepClone(Serializable obj) {
        if (obj == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (IOException e) {
            // A member that is not Serializable shows up here as an IOException, so such objects
            // yield null.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
