/*
 * A checked exception outside the IOException hierarchy, thrown by download on a 404; its
 * package-private constructors mean only code in this package can create it.
 */
package com.syverio.pkgtool.util;

/**
 * 请求的资源不存在时抛出的异常
 */
public class ResourceNotFoundException extends Exception{
    
    private static final long serialVersionUID = 3488214750189313100L;

    ResourceNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
        
    }

    ResourceNotFoundException(String msg) {
        super(msg);
    }
   
    
}
