/*
 * One meeting read from a WeWork meeting message; sent as-is (Gson) in the type 511 report.
 */
package cn.cyranex.client.model;

public final class MeetingInfo {
    private final String meetingName;
    private final String date;
    private final String meetingTime;
    private final String actualMeetingTime;
    private final String orgName;

    public MeetingInfo(String meetingName, String date, String meetingTime, String actualMeetingTime, String orgName) {
        this.meetingName = meetingName;
        this.date = date;
        this.meetingTime = meetingTime;
        this.actualMeetingTime = actualMeetingTime;
        this.orgName = orgName;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getDate() {
        return date;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public String getActualMeetingTime() {
        return actualMeetingTime;
    }

    public String getOrgName() {
        return orgName;
    }
}
