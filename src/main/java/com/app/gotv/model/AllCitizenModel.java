package com.app.gotv.model;

import java.io.Serializable;

/**
 * Class : AllCitizenModel
 * A voter as the voters API gives it (read by Gson). Serializable, as it goes along in an Intent.
 */
public class AllCitizenModel implements Serializable {

    private String name;
    private String polling_station;
    private String sex;
    private String voter_id;
    private int age;

    public String getName() {
        return name;
    }

    public String getPolling_station() {
        return polling_station;
    }

    public String getSex() {
        return sex;
    }

    public String getVoter_id() {
        return voter_id;
    }

    public int getAge() {
        return age;
    }
}
