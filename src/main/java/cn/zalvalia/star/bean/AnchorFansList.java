/*
 * Holds a fan list result with its own errorCode and msg rather than inheriting them from
 * BaseRequestBean, so errorCode here is a String. Every field is public and also reachable through
 * a matching getter and setter.
 */
package cn.zalvalia.star.bean;

import java.util.List;

public class AnchorFansList{
    public	String	errorCode;
    public	String	msg;
    public	String	headDomain;
    public	List<AnchorFansListBean>	list;
    public	String	getErrorCode(){
        return errorCode;
    }

    public	void	setErrorCode(String errorCode){
        this.errorCode = errorCode;
    }

    public	String	getMsg(){
        return msg;
    }

    public	void	setMsg(String msg){
        this.msg = msg;
    }

    public	String	getHeadDomain(){
        return headDomain;
    }

    public	void	setHeadDomain(String headDomain){
        this.headDomain = headDomain;
    }

    public	List<AnchorFansListBean> getList(){
        return list;
    }

    public	void	setList(List<AnchorFansListBean> list){
        this.list = list;
    }

    @Override
    public	String	toString(){
        // A null field prints as the text null, and list prints through its own toString.
        return	"AnchorFansList [errorCode=" + errorCode + ", msg=" + msg
                + ", headDomain=" + headDomain
                + ", list=" + list + "]";
    }

}
