/*
 * Holds one QuotationConfigBean that subclass parsers fill while reading a quotation configuration
 * resource. It exposes lookups against that bean for function numbers, the several kinds of field
 * definitions and market type entries. The base parseXml and release do nothing. The lookups
 * forward straight to the bean, so their results reflect whatever a subclass parse has stored by
 * then.
 */
package com.android.thinkive.framework.config.parse;

import android.content.Context;

import com.android.thinkive.framework.config.FieldBean;
import com.android.thinkive.framework.config.FunctionBean;
import com.android.thinkive.framework.config.QuotationConfigBean;
import com.android.thinkive.framework.config.TypeBean;

import java.util.ArrayList;

/**
 * <br>类描述:保存期货，上海、深圳，主行情服务部分配置信息的基类
 * <br>功能详细描述:
 * 
 * {@link IParse}
 */
public class BaseQuotationXmlParser implements IParse
{
    /**
     * Created once in the constructor and shared with subclasses; every lookup reads this same
     * instance, and getQuotationConfigBean hands out the instance itself, so callers see what
     * later parses add.
     */
    protected QuotationConfigBean mQuotationConfigBean;
    protected Context mContext;

    public BaseQuotationXmlParser(Context context)
    {
        this.mContext = context;
        mQuotationConfigBean = new QuotationConfigBean();
    }
    
    /**
     * 由子类解析具体的配置文件，基类不做处理<br/>
     */
    @Override
    public void parseXml(String fileName)
    {

    }

    /**
     * No resources are held at this level, so release does nothing and the stored configuration
     * stays in place.
     */
    @Override
    public void release()
    {

    }

    /**
     * 获取功能号对象
     * 
     * @param funcNo
     * 
     * @return {@link FunctionBean}
     */
    public FunctionBean getFunctionBean(String funcNo)
    {
        return mQuotationConfigBean.getFunctionBean(funcNo);
    }

    /**
     * 获得普通字段对象
     * 
     * @param serno
     * 
     * @return {@link FieldBean}
     */
    public FieldBean getFieldBean(String serno)
    {
        return mQuotationConfigBean.getFieldBean(serno);
    }

    /**
     * 获得K线字段对象
     * 
     * @param serno
     * 
     * @return {@link FieldBean}
     */
    public FieldBean getKFieldBean(String serno)
    {
        return mQuotationConfigBean.getKFieldBean(serno);
    }

    /**
     * 获得分时线字段对象
     * 
     * @param serno
     * 
     * @return {@link FieldBean}
     */
    public FieldBean getSFieldBean(String serno)
    {
        return mQuotationConfigBean.getSFieldBean(serno);
    }

    /**
     * 获得历史字段对象
     * 
     * @param serno
     *            字段编号
     * 
     * @return {@link FieldBean}
     */
    public FieldBean getHFieldBean(String serno)
    {
        return mQuotationConfigBean.getHFieldBean(serno);
    }

    /**
     * <br>功能简述:获取股票市场号、名称、描述等信息的列表
     * 
     * @return
     */
    public ArrayList<TypeBean> getTypeInfo()
    {
        return mQuotationConfigBean.getTypeBeanList();
    }

    public QuotationConfigBean getQuotationConfigBean()
    {
        return mQuotationConfigBean;
    }
	
    /**
     * Two-key lookup passed unchanged to the bean; how fieldNo and Key combine is decided there.
     */
    public FieldBean getFieldsBean(String fieldNo,String Key){
    	return mQuotationConfigBean.getFieldsBean(fieldNo,Key);
    }
	
}
