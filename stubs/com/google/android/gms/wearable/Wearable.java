/*
 * Stand-in for Google Play services' Wearable data layer and the paired watch, in-process.
 * No node is connected until connectNode is called (as with no watch paired). A message sent to
 * a connected node succeeds and is kept in sentMessages(); to any other id it fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class Wearable {

    public static final Api API = new Api();

    private static final List<Node> nodes = new ArrayList<>();
    private static final List<Message> sent = new ArrayList<>();

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> connected = new ArrayList<>(nodes);
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return connected;
                }

                @Override
                public Status getStatus() {
                    return new Status(Status.SUCCESS);
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            boolean reached = false;
            for (Node node : nodes) {
                reached |= node.getId().equals(nodeId);
            }
            if (reached) {
                sent.add(new Message(nodeId, path, data));
            }
            final Status status = new Status(reached ? Status.SUCCESS : Status.TARGET_NODE_NOT_CONNECTED);
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    private Wearable() {
    }

    /** Pairs a node, as a watch coming into reach would. */
    public static void connectNode(final String id, final String displayName) {
        nodes.add(new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        });
    }

    /** Unpairs every node and forgets the messages sent. */
    public static void reset() {
        nodes.clear();
        sent.clear();
    }

    /** The messages that reached a connected node, oldest first. */
    public static List<Message> sentMessages() {
        return sent;
    }

    /** A message that reached a node; it can be handed to the other side's listener. */
    public static final class Message implements MessageEvent {
        private final String nodeId;
        private final String path;
        private final byte[] data;

        public Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }

        public String getNodeId() {
            return nodeId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }
}
