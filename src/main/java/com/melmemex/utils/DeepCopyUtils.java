/*
 * Deep-copies a list by writing it with Java serialization to an in-memory byte array and reading
 * it back, so every object reachable from the elements is duplicated.
 */
package com.melmemex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DeepCopyUtils {

    /**
     * A copy of the list and of every element, made by serialization: the elements must be
     * Serializable.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Wrapping the list in an ArrayList gives a Serializable container for any List type
            // and fixes the class the cast below expects.
            out.writeObject(new ArrayList<>(src));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (ArrayList<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // NotSerializableException is an IOException, so a non-serializable element surfaces
            // here.
            throw new IllegalStateException("deepCopy needs Serializable elements", e);
        }
    }
}
