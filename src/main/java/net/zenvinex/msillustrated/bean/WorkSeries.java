/*
 * Holds one work series record: its id, display name, introduction, and the version number of its
 * suit data. Each value is filled and read only through its own setter and getter.
 */
package net.zenvinex.msillustrated.bean;

/**
 * 作品（世界观）信息类
 */
public class WorkSeries {
    private String wsId;
    private String wsName;
    private String wsIntro;
    private int wsVersion;//作品机体数据更新版本号

    public String getWsId() {
        return wsId;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    public String getWsName() {
        return wsName;
    }

    public void setWsName(String wsName) {
        this.wsName = wsName;
    }

    public void setWsIntro(String wsIntro) {
        this.wsIntro = wsIntro;
    }

    public int getWsVersion() {
        return wsVersion;
    }

    public void setWsVersion(int wsVersion) {
        this.wsVersion = wsVersion;
    }
}
