// Stand-in for the NetEase live player SDK (com.netease.neliveplayer): the state of the player's audio packet queue.
package com.netease.neliveplayer;

public class NEAudioQueue {
    public int nb_packets;
}
