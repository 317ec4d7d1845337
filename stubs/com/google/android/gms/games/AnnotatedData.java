// Stand-in for Google's Play Games service: the data that a load gives.
package com.google.android.gms.games;

public final class AnnotatedData<T>
{
    private final T data;

    AnnotatedData(T data)
    {
        this.data = data;
    }

    public T get()
    {
        return data;
    }
}
