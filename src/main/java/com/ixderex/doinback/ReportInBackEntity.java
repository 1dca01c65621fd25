package com.ixderex.doinback;

import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.entity.BaseReportEntity;

/**
 * A row of the local table ReportInBack: a report (data = JSON) kept on the device with the URI
 * it is posted to. status 1 = saved, not sent yet; 3 = sent. type is the report's label, e.g.
 * "案件上报", "核实反馈", "部件新增", or one of the TYPE_ constants.
 */
public class ReportInBackEntity extends BaseReportEntity {

    public static final String TYPE_HWKHSB = "环卫考核上报";
    public static final String TYPE_JYZFSB = "简易执法上报";
    public static final String TYPE_WZJZSB = "违章建筑上报";

    protected int status;
    protected String uri;
    protected String type;
    /** "yyyy-MM-dd HH:mm:ss" */
    protected String createTime;
    /** Comma-joined absolute paths of the report's media files. */
    protected String filePaths;
    /** Comma-joined media paths relative to the media directory. */
    protected String relativePaths;

    public ReportInBackEntity() {
    }

    public ReportInBackEntity(String data, long userId, int status, String uri, String key,
                              String type, String filePaths, String relativePaths) {
        super(data, userId, key);
        this.status = status;
        this.uri = uri;
        this.type = type;
        this.filePaths = filePaths;
        this.relativePaths = relativePaths;
        this.createTime = BaseClassUtil.getSystemTime();
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFilePaths() {
        return filePaths;
    }
}
