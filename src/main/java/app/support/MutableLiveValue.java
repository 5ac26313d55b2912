/*
 * Widens LiveData's protected setValue and postValue to public so holders of this type can change
 * the value; each override only calls the superclass.
 */
package app.support;

import androidx.lifecycle.LiveData;

public class MutableLiveValue<T> extends LiveData<T> {
        public MutableLiveValue(T value) {
            super(value);
        }

        public MutableLiveValue() {
            super();
        }

        @Override
        public void postValue(T value) {
            super.postValue(value);
        }

        @Override
        public void setValue(T value) {
            super.setValue(value);
        }
    }
