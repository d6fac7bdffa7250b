package vn.privanor.yosport.model.respone;

import java.io.Serializable;

/**
 * Envelope of every v1 answer: status 200 is success, 401 an invalid token; content is the payload
 * and pageInfo, on paged lists, the page numbers (number counts from 0).
 */
public class ResponseData<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;

	private String message;

	private T content;

	private PageInfo pageInfo;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public T getContent() {
		return content;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public static class PageInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int number;

		private long totalElements;

		private int totalPages;

		private boolean last;

		public int getNumber() {
			return number;
		}

		public long getTotalElements() {
			return totalElements;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public boolean isLast() {
			return last;
		}
	}
}
