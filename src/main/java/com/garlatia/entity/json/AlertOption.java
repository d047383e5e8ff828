package com.garlatia.entity.json;

/** Local alarm-push options: ckwurao 1 = do not disturb, ckVioce 1 = alarm sound. */
public class AlertOption {
	public int ckwurao;
	public int ckVioce = 1;
}
