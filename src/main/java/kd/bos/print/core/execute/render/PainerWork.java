/*
 * A consumer task that drains a bounded queue of paper painters on a pool thread and passes them
 * to a single export. The producer calls put, which refuses to enqueue once the run has failed or
 * been stopped. call restores the producer's ExecuteContext, runs doPaint, flags a consume error
 * on failure, and always frees export resources and the concurrency slot. In the queue,
 * EndOnePaper closes the current output file and EndPaper ends it and stops the loop.
 */
package kd.bos.print.core.execute.render;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.limiter.impl.ConcurrencyLimiter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.LimitCallable;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.painter.APaperPainter;
import kd.bos.print.core.execute.render.painter.EndOnePaper;
import kd.bos.print.core.execute.render.painter.EndPaper;
import kd.bos.print.core.execute.render.painter.PainterFactory;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class PainerWork implements LimitCallable,Release {

	private Log log = LogFactory.getLog(PainerWork.class);
	private BlockingQueue<APaperPainter> queue;
	private AbstractPrtExport pdfExport;
	private ExecuteContext executeContext;
	private ExecuteLife executeLife;
	private String concurrentID;
	
	@SuppressWarnings("rawtypes")
	public PainerWork(AbstractPrtExport pdfExport ,ExecuteLife executeLife){
		// A capacity of 600 bounds memory, so a producer that gets far ahead of painting waits in
		// put.
		queue = new LinkedBlockingQueue<>(600);
		this.pdfExport = pdfExport;
		this.executeLife = executeLife;
		// The context is captured on the creating thread and set again in call, because call runs
		// on a pool thread.
		this.executeContext = ExecuteContext.get();
	}

	@Override
	public void setConcurrentID(String concurrentID) {
		this.concurrentID = concurrentID;
	}
	
	public int size(){
		return queue.size();
	}

	public void put(APaperPainter e) throws InterruptedException {
		if(!executeLife.isRunSuccess()){
			throw new PrintException("-1", ResManager.loadKDString("打印引擎执行过程中发生异常，消费线程退出计算。", "PainerWork_0","bos-print-core" ));
		}
		if(this.executeLife.isStop()){
			throw new PrintException("-1", ResManager.loadKDString("外部强制终止，消费线程退出计算。", "PainerWork_1","bos-print-core" ));
		}
		// When the queue stays full for 30 seconds, put calls itself again, rechecking the failure
		// and stop flags each time. Every retry adds a stack frame.
		boolean isSuccess = queue.offer(e, 30, TimeUnit.SECONDS);
		if(!isSuccess){
			put(e);
		}
	}

	@Override
	public Object call() throws Exception {
		ExecuteContext.set(executeContext);
		try{
			doPaint();
		}catch(Throwable throwable){
			// Marks the run so the producer's later put calls fail fast instead of waiting on a
			// queue nobody drains.
			executeLife.setConsumeErr();
			log.warn("消费线程异常：",throwable);
			// The rethrow makes the Future fail, which RenderCaptain.endWork sees through
			// future.get.
			throw throwable;
		}finally{
			release();
			// Runs in finally so the limiter slot is freed even when painting throws.
			ConcurrencyLimiter.release(concurrentID);
		}
		return true;
	}
	
	public void release(){
		if(pdfExport instanceof Release){
			Release release = (Release)pdfExport;
			release.release();
		}
		PainterFactory.get().release();
	}

	public void doPaint() throws Exception {
		int maxSize = 0;
		while (true) {
			if(this.executeLife.isStop()||this.executeLife.isRunSuccess()==false){
				break;
			}
			int size = queue.size();
			if(size > maxSize){
				maxSize = size;
			}
			// A null result means 30 idle seconds. The loop keeps waiting only while the compute
			// side is alive, since otherwise no more pages or end marker will come.
			APaperPainter paper = queue.poll(30, TimeUnit.SECONDS);
			if(this.executeLife.isStop()){
				log.info("外部强制终止，消费线程退出计算。");
				break;
			}
			if(paper == null){
				if(executeLife.computeIsAlive()){
					continue;
				}else{
					log.info("计算线程已死,消费线程将自动终止" + Thread.currentThread());
					break;
				}
			}
			if(paper instanceof EndOnePaper){
				// EndOnePaper closes the current file but keeps the loop running for the next file
				// on this worker.
				pdfExport.endOne();
			}else if(paper instanceof EndPaper){
				pdfExport.end();
				log.info("消费执行完毕End：" + Thread.currentThread());
				break;
			}else{
				if(paper instanceof APaperPainter){
					pdfExport.export(paper);
				}
			}
			
		}
		// After a stop, pages still queued are discarded instead of exported.
		if(executeLife.isStop() && queue.size()>0){
			queue.clear();
		}
		if(this.executeLife.isStop()){
			log.info("外部强制终止，消费线程退出计算。");
		}
	}
	
	// Goes through put, so the end marker is refused if the run already failed or stopped.
	public void endWork() throws InterruptedException{
		put(EndPaper.getInstance());
	}
}
