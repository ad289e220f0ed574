/*
 * Reply envelope holding a status, a message and an untyped result list.
 */
package cn.telrano.webapi.util.VO;

import java.util.List;

import lombok.Data;

@Data
public class Result {
    private Integer status;
    private String message;
    private List result;
}
