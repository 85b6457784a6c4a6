/*
 * Base for models saved as JSON. Subclasses must override toJson, because the base version reports
 * an error and returns null.
 */
package vng.com.gtsdk.core.model;

import vng.com.gtsdk.core.helper.Utils;

public class ModelInfo {
    public ModelInfo(){}
    public ModelInfo(String jsonString){

    }
    public String toJson(){
        Utils.throwException(new Exception("ModelInfo.toJson() method need override"));
        return null;
    }
}
