/*
 * Serves the front end's SSE address by forwarding both the event work and the wait timeout to one
 * OpenCodeChatSSEService that each instance creates.
 */
package kd.bos.mservice.abi.ai.common.sse;

import kd.bos.mservice.abi.ai.harness.OpenCodeChatSSEService;

/**
 * 前端的 SSE 地址（/kapi/v2/sse/service?svc=本类名）指向的服务，交给 OpenCode 聊天的 SSE 服务处理
 */
public class ABISSEService extends AbstractABISSEService {

    private final AbstractABISSEService chatSSEService = new OpenCodeChatSSEService();

    @Override
    protected void run(String params, ABISSEIterator iterator) {
        chatSSEService.run(params, iterator);
    }

    @Override
    protected int getSSETimeout() {
        return chatSSEService.getSSETimeout();
    }
}
