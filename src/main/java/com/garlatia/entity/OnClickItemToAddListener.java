/*
 * Callback for playing one tree node, or all children of a node given by its id.
 */
package com.garlatia.entity;

import java.util.List;

public interface OnClickItemToAddListener {
	void playItemNode(PlayNode node);

	void playAllItemNode(List<PlayNode> children, String dwNodeId);
}
