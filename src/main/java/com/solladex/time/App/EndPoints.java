package com.solladex.time.App;

/**
 * This class includes APIs that will be used in the app
 */
public class EndPoints {
    /**
     * Every endpoint below is built from this base, so changing it moves all API calls at once.
     * The system property BASE_URL overrides it, so a run can point the app at a local server.
     */
    public static final String BASE_URL = System.getProperty("BASE_URL", "https://app.punchtime.example");

    public static final String ORGANIZATION_LOGIN = BASE_URL + "/api/mobile/organization-login";

    public static final String NIP_LOGIN = BASE_URL+"/api/mobile/nip-login";

    public static final String SAVE_TIMETABLE = BASE_URL+"/api/timetable";

    /**
     * Ends in "organizationId=", so callers append the id value directly.
     */
    public static final String ROUND_TIME = BASE_URL + "/api/organization-round-time?organizationId=";

    public static final String PUNCH_CLOCK = BASE_URL + "/api/punch-clock";

    public static final String NFC_LOGIN = BASE_URL + "/api/mobile/nfc-login";

    /**
     * Ends in "/", so callers append a path segment.
     */
    public static final String GET_LOG_SETTINGS = BASE_URL + "/api/mobile/time/access/";

    /**
     * Ends in "id=", expecting the employee id to be appended.
     */
    public static final String GET_CURRENT_DATE_DATA = BASE_URL + "/api/mobile/timetable/employee/current-date?id=";

    public static final String GET_PAST_DATES_DATA = BASE_URL + "/api/mobile/timetable/employee/";

    public static final String CHECK_DATE = BASE_URL + "/api/timetable/check?employeeId=";

    public static final String FORGOT_PASSWORD = BASE_URL + "/api/employee/request-password";

    public static final String RESET_PASSWORD = BASE_URL + "/api/employee/reset-password";

    public static final String EMPLOYEE_LOGIN = BASE_URL + "/api/mobile/login";

    public static final String GET_TIME_STAMP = BASE_URL + "/api/configuration/timestamp/";

    /**
     * Ends in "?", so callers append the whole query string themselves.
     */
    public static final String GET_COMMENT_INFO = BASE_URL + "/api/configuration/project-detail/is-comment?";

    public static final String GET_TASK_DETAILS = BASE_URL + "/api/all-detail?organizationId=";

    public static final String GET_DEFAULT_TASKS = BASE_URL + "/api/employee-job/default?employeeId=";
}
