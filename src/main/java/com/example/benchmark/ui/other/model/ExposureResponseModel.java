/*
 * Response shape with a numeric code and a message next to a DataEntity payload. The payload pairs
 * one ExposureItemModel index entry with a list of ExposureListModel rows.
 */
package com.example.benchmark.ui.other.model;

import java.io.Serializable;
import java.util.List;

public class ExposureResponseModel {
    public DataEntity data;
    public String message;
    public int code;

    public DataEntity getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Static nested class, so it can be created without an outer ExposureResponseModel instance.
     * It is Serializable, and so are both element types it holds.
     */
    static public class DataEntity implements Serializable {
        public ExposureItemModel index;
        /**
         * Stays null until set, because no default empty list is created.
         */
        public List<ExposureListModel> modelist;

        public ExposureItemModel getIndex() {
            return index;
        }

        public List<ExposureListModel> getModelist() {
            return modelist;
        }

        public void setIndex(ExposureItemModel index) {
            this.index = index;
        }

        public void setModelist(List<ExposureListModel> modelist) {
            this.modelist = modelist;
        }
    }
}
