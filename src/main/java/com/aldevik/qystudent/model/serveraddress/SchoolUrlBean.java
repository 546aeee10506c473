/*
 * Holds one school's server settings as strings: a code, a name, and a host and port pair for each
 * of two servers. The object is serializable as a whole.
 */
package com.aldevik.qystudent.model.serveraddress;

import java.io.Serializable;

public class SchoolUrlBean implements Serializable{

    private String code;
    private String name;
    private String api_server;
    /**
     * Ports are kept as strings, so a caller that needs a number must parse them.
     */
    private String api_port;
    private String edu_sever;
    /**
     * Pairs with edu_sever in the same way that api_port pairs with api_server.
     */
    private String edu_port;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApi_server() {
        return api_server;
    }

    public void setApi_server(String api_server) {
        this.api_server = api_server;
    }

    public String getApi_port() {
        return api_port;
    }

    public void setApi_port(String api_port) {
        this.api_port = api_port;
    }

    public String getEdu_sever() {
        return edu_sever;
    }

    public void setEdu_sever(String edu_sever) {
        this.edu_sever = edu_sever;
    }

    public String getEdu_port() {
        return edu_port;
    }

    public void setEdu_port(String edu_port) {
        this.edu_port = edu_port;
    }
}
