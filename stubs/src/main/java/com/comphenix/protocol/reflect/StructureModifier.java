// Stand-in: ProtocolLib's StructureModifier (indexed fields of one type).
package com.comphenix.protocol.reflect;

import java.util.*;

public class StructureModifier<T> {
    private final Map<Integer, T> fields = new HashMap<>();

    public T read(int fieldIndex) { return fields.get(fieldIndex); }

    public StructureModifier<T> write(int fieldIndex, T value) {
        fields.put(fieldIndex, value);
        return this;
    }
}
