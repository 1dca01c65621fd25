/*
 * Upload result; fields default to empty strings and success false.
 */
package com.ixderex.module.lq.casereport;

public class FileUploadRtnInfo {
    public String fileUrl="";
    public String message="";
    public boolean success=false;
}
