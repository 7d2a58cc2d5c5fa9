/*
 * Callback interface through which a list of SDKMdmCheckResultInfo violations is delivered in one
 * call.
 */
package com.huawei.anyoffice.sdk.mdm;

import java.util.List;

public interface SDKMdmListener {

    /**
     * 违规通知。
     * 
     * @param report
     * 违规列表，调用getID函数获得其枚举值，调用getViolationPolicy(type)获得管控策略，type传枚举type值，调用getDescription函数获得描述信息。
     */
    void onReceivedViolation(List<SDKMdmCheckResultInfo> report);

}
