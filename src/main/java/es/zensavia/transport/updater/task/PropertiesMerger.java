package es.zensavia.transport.updater.task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Сливалка свойств.
 * Мысль, в том, что у нас имеются свойства у текущей версии приложения и его сменщика.
 * Если нужно обновить свойства с версии на версию, то достаточно
 * удалить некоторые свойства и добавить другие.
 * Но дабы не потерялись расширения и изменения, которые возможно имеются между версиями.
 * Поэтому для экономии времени и упрощения процесса, будем считать, что
 * имеющиеся свойства между версиями одни и те же(хоть и могут быть разные значения),
 * новые добавленные добавляем (если еще нет), остальные свойства не трогаем,
 * а отсутствующие в новой версии переносим в комментарий в конце файла.
 * Таким образом, все изменения и расширения, внесенные клиентом, не потеряются при обновлении
 * (кроме конечно же требуемых к изменению). И главное, нет необходимости в разработке особый '
 * алгоритмов сравнения версий и расширений.
 * Исключенными из сценария "все пришедшие свойства корректны и достаточны" явялются только те пропертя,
 * в которых есть коллекция требуемых к изменению свойств.
 * Эти новые свойства, в любом случае заменят значение в существующей версии.
 *
 */
public class PropertiesMerger {
    private static final Logger log = LoggerFactory.getLogger(PropertiesMerger.class);

    private static final String COMMENT_LINE_SEPARATOR = "\n";
    /**
     * This separator goes between key and value for every key of the current file and for the
     * footer lines, so moved keys read as key=value.
     */
    private static final String GLOBAL_SEPARATOR = "=";

    /**
     * Обновление одного свойственного файла, основывающийся на другом.
     * @param current какой файл обновляем.
     * @param recent на основании какого файла обновляем.
     * @param dest куда пишем результат. Может совпадать с <b>current</b>
     * @param rewriteProperties ключ в свойственном файле, определяющем какие свойства
     * обязательно изменить.
     * @param requiredToChange коллеция ключей, которые обязательно изменить.
     * >Некоторые свойства, естественно требуются к однозначным изменениям. А именно тем,
     * которые находятся в коллекции <b>rewriteProperties</b> и <b>requiredToChange</b>
     * @return были ли обновления
     */
    public static boolean merge(File current, File recent, File dest,
            String rewriteProperties, String... requiredToChange) throws ConfigurationException {

        // If either file is missing, nothing is read or written and false is returned. True only
        // means the merge ran and dest was saved, not that any value changed.
        if(current.exists() && recent.exists()){

            //определяем файлы как файлы свойств
            PropertiesConfiguration currentProp = new PropertiesConfiguration(current);
            PropertiesConfiguration recentProp = new PropertiesConfiguration(recent);

            //берем макеты свойственных файлов. Оттуда возьмем все необходимое
            PropertiesConfigurationLayout currentLayout = currentProp.getLayout();
            PropertiesConfigurationLayout recentLayout = recentProp.getLayout();
            //раз уж об этом пошла речь, то укажем на то, что
            //найденные в клиентском файле ключи приведем к формату универсального разделителя
            currentLayout.setGlobalSeparator(GLOBAL_SEPARATOR);

            //составляем коллекции, которые будут содержать уникальные ключи виде коллекции
            Set<String> currentKeys = new HashSet<String>(currentLayout.getKeys());
            Set<String> recentKeys = new HashSet<String>(recentLayout.getKeys());

            //Теперь то же само, с коллекции, определяющей
            //путем формирования коллекции и добавления в нее ключей из файла свойств,
            //переданый в rewriteProperties
            //с тем условием, что такой ключ в recentKeys имеется
            //и таким образом исключая ключ из recentKeys
            Collection<String> requiredKeys = new ArrayList<String>();
            // Keys passed directly are always required, even when recent lacks them. Such keys
            // just never match in the loop below.
            requiredKeys.addAll(Arrays.asList(requiredToChange));
            if(rewriteProperties != null && recentKeys.contains(rewriteProperties)){
                // The list key's value is split into key names on the list delimiter, which is a
                // comma by default. For example, "a,b" adds a and b.
                String[] rewriteKeys = recentProp.getStringArray(rewriteProperties);
                requiredKeys.addAll(Arrays.asList(rewriteKeys));
                // The list key itself is never copied into current. If current has it too, it
                // stays in currentKeys and ends up in the footer below.
                recentKeys.remove(rewriteProperties);
            }

            //пробегаемся по собранному новому набору ключей из свойственного файла recentProp
            for(String key: recentKeys){
                // A key present in both files keeps the client's value unless it is required and
                // the values differ. A key found only in recent is appended with recent's value
                // and comment.
                if(currentKeys.contains(key)){
                    //если попались ключи из список на изменение, и значения между recentProp и currentProp
                    //отличаются, то изменяем метки в целевом файле и свойство
                    if(requiredKeys.contains(key) && !(recentProp.getString(key).equals(currentProp.getString(key)))){
                        // Change also records the old key=value pair in the key's comment, so the
                        // overwritten client value stays visible.
                        change(currentProp, recentProp, currentLayout, recentLayout, key);
                    }
                    //удаляем найденный ключ, оставляя в currentKeys только не найденные ключи
                    currentKeys.remove(key);
                }else {
                    //если такой ключ найден не был, то добавляем его в файл
                    add(currentProp, recentProp, currentLayout, recentLayout, key);
                }
            }
            //если до сих пор остались какие-то ключи,
            //значит имеются свойства, которые не были обнаружены в recent и поэтому
            //их требуется отправить вкомментарий
            if(!currentKeys.isEmpty()) {
                // An existing footer is kept, and the removed keys are appended after it.
                String footerComment = currentLayout.getFooterComment();
                StringBuilder footer = new StringBuilder();
                if(StringUtils.isNotBlank(footerComment)){
                    footer.append(footerComment);
                }
                //пробегаемся оставшейся коллекции разнообразных ключей
                for (String key: currentKeys){
                    //вытаскиваем коментарий, значение и убираем свойство, оставляя пока привязки к нему
                    String comment = currentLayout.getComment(key);
                    // Value and comment are read before clearProperty removes the key. getString
                    // returns only the first element of a list value.
                    String value = currentProp.getString(key);
                    currentProp.clearProperty(key);
                    //если присутствовал комментарий, то "встроим" его
                    if(StringUtils.isNotBlank(comment)){
                        footer.append(COMMENT_LINE_SEPARATOR).append(comment);
                    }
                    // Each removed key becomes one footer line. For example, key port with value
                    // 8080 adds "\nport=8080".
                    footer.append(COMMENT_LINE_SEPARATOR).append(key).append(GLOBAL_SEPARATOR).append(value);
                }
                currentLayout.setFooterComment(footer.toString());
            }

            // The file is saved even when nothing changed. Dest may be current itself, which is
            // then overwritten in place.
            currentProp.save(dest);
            return true;
        }
        return false;
    }

    /**
     * Обновление до самого себя, а то и другое нужно ведь.
     * @see #merge(java.io.File, java.io.File, java.io.File, java.lang.String, java.lang.String[])
     */
    public static boolean merge(File current, File recent, String rewriteProperties) throws ConfigurationException {
        // With no varargs, requiredToChange is empty, so only keys listed under rewriteProperties
        // in recent are forced.
        return merge(current, recent, current, rewriteProperties);
    }

    /**
     * A call with exactly one String after the two files resolves to the overload above. That
     * string is then taken as the list key, not a required key; two or more strings land here.
     */
    public static boolean merge(File current, File recent, String... requiredToChange) throws ConfigurationException {
        return merge(current, recent, current, null, requiredToChange);
    }

    public static boolean merge(File current, File recent,
            String rewriteProperties, String... requiredToChange) throws ConfigurationException {
        return merge(current, recent, current, rewriteProperties, requiredToChange);
    }

    public static boolean merge(File current, File recent, File dest) throws ConfigurationException{
        // A null list key and no required keys means missing keys are added and obsolete ones
        // moved to the footer, but no existing value is changed.
        return merge(current, recent, dest, null);
    }

    public static boolean merge(File current, File recent) throws ConfigurationException {
        return merge(current, recent, current, null);
    }

    /**
     * Изменяет/добавляет ключ в текущем свойственном объекте
     * @param currentProp свойства куда пишем
     * @param recentProp свойства, в которых берем значение
     * @param currentLayout настройки текущего свойственного файла
     * @param recentLayout настройки нового свойственного файла
     * @param key ключ в свойстве
     * @param commentOldValue если изменение ключа, то оставить коментарий старого ключа не помешает
     */
    private static void modify(PropertiesConfiguration currentProp, PropertiesConfiguration recentProp,
            PropertiesConfigurationLayout currentLayout, PropertiesConfigurationLayout recentLayout,
            String key, boolean commentOldValue) {
        //берем коментарий нового ключа по привязке
        String comment = recentLayout.getComment(key);
        //если надо дополнить коментарий ключем с предыдущим значением
        //то так и сделаем
        if(commentOldValue){
            // The old value must be read here, before setProperty below replaces it.
            String currentValue = currentProp.getString(key);
            String propForComment = key + GLOBAL_SEPARATOR + currentValue;
            // For example, with a blank recent comment, key t and old value 30, the comment
            // becomes "t=30". Otherwise that line follows recent's comment after a newline.
            comment = StringUtils.isBlank(comment) ? propForComment : comment + COMMENT_LINE_SEPARATOR + propForComment;
        }
        //берем значение, ставим ключ и добавляем привязку
        Object recentValue = recentProp.getProperty(key);
        currentProp.setProperty(key, recentValue);
        // The key takes recent's comment, replacing any comment the client had on it.
        currentLayout.setComment(key, comment);
    }

    private static void add(PropertiesConfiguration currentProp, PropertiesConfiguration recentProp,
                    PropertiesConfigurationLayout currentLayout, PropertiesConfigurationLayout recentLayout, String key){
        modify(currentProp, recentProp, currentLayout, recentLayout, key, false);
    }

    private static void change(PropertiesConfiguration currentProp, PropertiesConfiguration recentProp,
                    PropertiesConfigurationLayout currentLayout, PropertiesConfigurationLayout recentLayout, String key){
        modify(currentProp, recentProp, currentLayout, recentLayout, key, true);
    }
}
