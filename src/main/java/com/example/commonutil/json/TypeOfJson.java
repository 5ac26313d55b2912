/*
 * Describes the generic type List<T> reflectively for APIs that take a Type. For example, new
 * TypeOfJson<>(Foo.class) reports raw type List with the single argument Foo and no owner.
 */
package com.example.commonutil.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class TypeOfJson<T> implements ParameterizedType {

    public Class<?> type;

    public TypeOfJson(Class<T> type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

}
