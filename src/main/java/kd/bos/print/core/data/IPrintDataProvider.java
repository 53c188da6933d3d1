package kd.bos.print.core.data;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;

/**
 * 打印数据提供器，由宿主平台实现：为每个数据源加载数据行，提供图片与实体元数据，
 * 并在加载数据前后触发插件事件
 */
public interface IPrintDataProvider {

    /**
     * 加载数据源的数据行。主数据源按 getSortPKIds 顺序返回单据行，分录行以 CollectionField
     * 放在单据行中分录名下，子分录行嵌在分录行中。返回的列表必须可修改，访问器之后会 clear。
     *
     * @param dataSource 数据源
     * @return 数据行
     */
    List<DataRowSet> getData(PrtDataSource dataSource);

    /**
     * 按图片key取图片字节，取不到时返回null
     */
    byte[] getImageByte(String key);

    /**
     * 取单据的主实体元数据
     */
    MainEntityType getMainEntityType(String formId);

    /**
     * 设置本次打印模板的插件代理，加载数据时用于触发数据事件
     */
    void setPluginProxy(PrintPluginProxy pluginProxy);

    /**
     * 各单据的分录总行数（含子分录），与pkIds顺序一致，供主键分批计算使用
     *
     * @param dataSource 主数据源
     * @param pkIds 单据主键
     * @return 每张单据的分录行数
     */
    List<Integer> getEntryRowCounts(MainDataSource dataSource, List<Object> pkIds);
}
