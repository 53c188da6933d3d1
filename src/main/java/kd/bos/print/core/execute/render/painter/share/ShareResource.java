/*
 * Holds state shared by the threads of one print task: an image cache, which defaults to the PDF
 * variant, the running PDF page count, the number of blank pages filtered out, the output file
 * name, and a PrtAttach record. Workers add their attachment details and page counts through
 * addAttachList. release drops the image cache at the end.
 */
package kd.bos.print.core.execute.render.painter.share;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.utils.PrintConst;

/**
 * 共享的资源
 */

public class ShareResource {
	/**
	 * 缓存的image
	 */
	private ImageShare imageShare = new PdfImageShare();

	/**
	 * 生成的pdf页数
	 */
	private int pdfPageSize;
	/**
	 * 过滤掉的空白单据页数
	 */
	private AtomicInteger disablePageSize = new AtomicInteger(0);

	private String fileName;

	/**
	 * 记录附件信息
	 */
	private PrtAttach attach = new PrtAttach();

	/**
	 * Fills the attachment header from ExecuteContext.get() and the user service, so the object
	 * must be built while the print task's context is available.
	 */
	public ShareResource() {
		this.attach.setTaskId(ExecuteContext.get().getTaskId());
		this.attach.setOrgId(ExecuteService.getUserService().getOrgId());
		this.attach.setAppId(ExecuteContext.get().getAppId());
		this.attach.setUserId(ExecuteService.getUserId());
		this.attach.setFormId(ExecuteContext.get().getFormId());
		this.attach.setDiskType(ExecuteContext.get().getpFileStorageType().getCode());
		this.attach.setExtType(ExecuteContext.get().getExpType());
	}

	/**
	 * 多线程增加附件
	 * 
	 * @param attachDetails
	 * @param pdfSize
	 */
	public void addAttachList(List<PrtAttach.AttachDetail> attachDetails, int pdfSize) {
		// The lock is the class object, so every ShareResource instance shares it. When files are
		// created per bill, the limit is checked after each detail is added. For example, with a
		// maximum of 100, the 101st detail is added and then PrintException is thrown, after
		// pdfPageSize has already been increased.
		synchronized (ShareResource.class) {
			this.pdfPageSize += pdfSize;
			for (PrtAttach.AttachDetail detail : attachDetails) {
				this.attach.addAttachDetail(detail);
				// 大于这个数量不允许打印，否则生成ZIP文件速度慢、生成的ZIP文件无法在客户端下载（如果用户开启了按不同单据生成多个文件）
				int maxZipFileNum = PrintConst.getMaxBillNoCreateFileNum();
				if (ExecuteContext.get().isFileCreateBySingleBill()
						&& attach.getAttachDetail().size() > maxZipFileNum) {
					throw new PrintException("2",
							ResManager.loadKDString("按不同单据生成多个文件，批量打印最大支持%s张单据。","AbstractPrint_48","bos-noteprint",
									new Object[] {maxZipFileNum}));
				}
			}
		}
	}

	public int getPdfPageSize() {
		return pdfPageSize;
	}

	/**
	 * Pages actually output are the pages generated minus the blank pages counted in
	 * disablePageSize.
	 */
	public int getToalPageSize() {
		return this.pdfPageSize - disablePageSize.get();
	}

	public AtomicInteger getDisablePageSize() {
		return disablePageSize;
	}

	public PrtAttach getAttach() {
		return attach;
	}

	public ImageShare getImageShare() {
		return imageShare;
	}

	public void setImageShare(ImageShare imageShare) {
		this.imageShare = imageShare;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 释放图片缓存
	 *
	 */
	public void release() {
		// After this call getImageShare returns null.
		this.imageShare.release();
		this.imageShare = null;
	}
}
