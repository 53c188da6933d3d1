package kd.bos.print.core.execute.qrender;

import java.io.Serializable;
import java.util.Set;

/**
 * One numbered batch of a task sent to the client service. Only the first job (seq 0) carries the
 * task name and the template ids; the last one has end set.
 */
public class CJob<T> implements Serializable {

	private String taskId;
	private String taskName;
	private String jobName;
	private Set<String> tplIds;
	private T info;
	private int seq;
	private boolean end;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Set<String> getTplIds() {
		return tplIds;
	}

	public void setTplIds(Set<String> tplIds) {
		this.tplIds = tplIds;
	}

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}
}
