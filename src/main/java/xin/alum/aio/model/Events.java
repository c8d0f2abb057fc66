package xin.alum.aio.model;

import com.google.protobuf.Message;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One event sent to the server; it goes on the wire as an {@link Aio.Packet}.
 */
@Data
@NoArgsConstructor
public class Events {
	private String event = "";
	private String key = "";
	private long timestamp;
	/** A Login or a Data message. */
	private Message data;

	public Events(String event) {
		this.event = event;
	}
}
