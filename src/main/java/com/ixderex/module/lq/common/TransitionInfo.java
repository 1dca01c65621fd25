/*
 * Maps a Key to the outgoing transitions of one source node; each transition names a target node
 * and assign paths whose users carry user ids.
 */
package com.ixderex.module.lq.common;

import java.io.Serializable;

public class TransitionInfo {
    public String Key;
    public TransitionValueItem Value;

    /**
     * The nested types are inner, not static, so creating one outside a TransitionInfo needs an
     * enclosing instance.
     */
    public class TransitionValueItem {
        public String fromNodeName;
        public long fromNodeId;
        public TransitionItem[] transitions;
    }

    public class TransitionItem implements Serializable {
        public String toNodeName;
        public long toNodeId;
        public AssignPath[] assignPaths;
    }

    public class AssignPath implements Serializable {
        public String type;
        public String status;
        public User[] users;
    }

    public class User implements Serializable {
        public long userId;
    }
}
