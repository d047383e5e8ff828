package com.garlatia.entity;

import java.io.Serializable;
import java.util.List;

/** Channels last played, saved to a file. */
public class NodeMemory implements Serializable {
	public List<PlayNode> nodeList;
}
