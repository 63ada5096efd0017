<#-- First line: the subject; the rest: the body. Variables: name, url, camionIds ("id&&id&&"). -->
[${notifications[0].name}] Camions non connectés depuis 3 jours
<#list notifications as n>
Camions actifs qui ne se sont pas synchronisés depuis plus de 3 jours :
<#list n.camionIds?split("&&") as id>
<#if id?has_content>
<#assign camion = entity(id)!>
- ${(camion.code)!id}<#if (camion.societe.code)??> (société ${camion.societe.code})</#if><#if (camion.userIndicateurs.lastSynch)??>, dernière synchronisation le ${camion.userIndicateurs.lastSynch?string("dd/MM/yyyy")}</#if>
</#if>
</#list>
${n.url}

</#list>
